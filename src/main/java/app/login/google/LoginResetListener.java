package app.login.google;

import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.plugin.login.google.GoogleLoginPlugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

/**
 * Combines the other two listeners. On completion it clears the finished sign-out and then releases the
 * external user, both on the SDK handler, whether the task succeeded or not.
 */
public final class LoginResetListener
        implements OnCompleteListener<Void> {
    public final GoogleLoginPlugin plugin;

    public LoginResetListener(GoogleLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task != null) {
            this.plugin.sdk.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GoogleLoginPlugin loginPlugin = LoginResetListener.this.plugin;
                    loginPlugin.logoutTask = null;
                    ExternalUser externalUser = loginPlugin.externalUser;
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
