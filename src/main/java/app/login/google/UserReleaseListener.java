package app.login.google;

import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.plugin.login.google.GoogleLoginPlugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

/**
 * Releases the current external user on the SDK handler once the task completes. The task's
 * outcome is ignored, and the stored sign-out is left as it is.
 */
public final class UserReleaseListener
        implements OnCompleteListener<Void> {
    public final GoogleLoginPlugin plugin;

    public UserReleaseListener(GoogleLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task != null) {
            this.plugin.sdk.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GoogleLoginPlugin loginPlugin = UserReleaseListener.this.plugin;
                    ExternalUser externalUser = loginPlugin.externalUser;
                    // No user is stored, so there is nothing to release.
                    if (externalUser != null) {
                        externalUser.release();
                    }
                }
            });
        } else {
            Intrinsics.checkNotNullParameter(null, "it");
            throw null;
        }
    }
}
