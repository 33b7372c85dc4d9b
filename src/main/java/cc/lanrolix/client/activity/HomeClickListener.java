/*
 * Routes a click on a home screen menu view by a fixed code: 0 to 6 open the account, mission,
 * setting, about, FAQ, invitation or account-manager screen, and 7 flips the share switch.
 */
package cc.lanrolix.client.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import cc.lanrolix.client.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * The click listener for the home activity's menu buttons.
 */
public final class HomeClickListener implements View.OnClickListener {
    /**
     * Chooses the onClick branch; only 0 to 7 are handled.
     */
    public final int action;
    /**
     * Must be a HomeActivity, since every handled branch casts it.
     */
    public final Object host;

    public HomeClickListener(int action, Object host) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View it) {
        switch (action) {
            case 0:
                AccountActivity.start((HomeActivity) host, AccountActivity.Mode.Bind);
                break;
            case 1:
                ((HomeActivity) host).startActivity(new Intent((HomeActivity) host, MissionActivity.class));
                HomeActivity.closeDrawerIfOpen((HomeActivity) host);
                break;
            case 2: {
                Context context = (HomeActivity) host;
                // A null host makes the Kotlin parameter check throw before any screen starts.
                if (context == null) {
                    Intrinsics.checkNotNullParameter(null, "context");
                    throw null;
                }
                context.startActivity(new Intent(context, SettingActivity.class));
                HomeActivity.closeDrawerIfOpen((HomeActivity) host);
                break;
            }
            case 3:
                ((HomeActivity) host).startActivity(new Intent((HomeActivity) host, AboutActivity.class));
                HomeActivity.closeDrawerIfOpen((HomeActivity) host);
                break;
            // Unlike the mission, setting, about and account-manager entries, FAQ and invitation
            // do not close the drawer.
            case 4:
                ((HomeActivity) host).startActivity(new Intent((HomeActivity) host, FaqActivity.class));
                break;
            case 5:
                InvitationActivity.start((HomeActivity) host, false);
                break;
            case 6:
                ((HomeActivity) host).startActivity(new Intent((HomeActivity) host, AccountManagerActivity.class));
                HomeActivity.closeDrawerIfOpen((HomeActivity) host);
                break;
            case 7:
                ((SwitchCompat) ((HomeActivity) host).findViewById(R.id.share)).setChecked(!((SwitchCompat) ((HomeActivity) host).findViewById(R.id.share)).isChecked());
                break;
            // Any other code throws a NullPointerException through throw null.
            default:
                throw null;
        }
    }
}
