package app.login.google;

import cc.evrofen.sdk.plugin.login.google.GoogleLoginPlugin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

/**
 * Posts its work to the SDK handler, so the finished sign-out is cleared on that handler's thread. It runs
 * whether the task succeeded or failed, because the result is never inspected.
 */
public final class ClearLoginListener
        implements OnCompleteListener<Void> {
    public final GoogleLoginPlugin plugin;

    public ClearLoginListener(GoogleLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (task != null) {
            this.plugin.sdk.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GoogleLoginPlugin loginPlugin = ClearLoginListener.this.plugin;
                    loginPlugin.logoutTask = null;
                }
            });
        } else {
            // A null task never posts anything and this branch always ends by throwing.
            Intrinsics.checkNotNullParameter(null, "it");
            throw null;
        }
    }
}
