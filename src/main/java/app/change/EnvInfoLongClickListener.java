/*
 * When the view is long-pressed, shows the active SDK environment's name in a long toast near the
 * bottom of the screen and consumes the event.
 */
package app.change;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cc.evrofen.sdk.ActivityBase;
import cc.evrofen.sdk.Env;
import cc.lanrolix.client.activity.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class EnvInfoLongClickListener implements View.OnLongClickListener {
    public final HomeActivity activity;

    public EnvInfoLongClickListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        String envName;
        ActivityBase base = this.activity;
        Env activeEnv = base.getSdk().getActiveEnv();
        // A missing environment or a null name shows an empty toast instead of failing.
        if (activeEnv == null || (envName = activeEnv.getEnvName()) == null) {
            envName = "";
        }
        if (base == null) {
            Intrinsics.checkNotNullParameter(null, "context");
            throw null;
        }
        Toast toast = Toast.makeText(base, envName, Toast.LENGTH_LONG);
        // Anchors the toast to the bottom edge, raised by a y offset of 300 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 300);
        toast.show();
        // Returning true marks the long press as handled.
        return true;
    }
}
