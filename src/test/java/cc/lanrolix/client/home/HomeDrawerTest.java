/*
 * Checks Home's navigation drawer for a guest and for a mail user. It covers what the header
 * shows, which entries are visible, which screen each entry starts, and whether the drawer closes
 * afterwards. entry() opens the drawer when needed, taps the entry and checks the started
 * activity. It then draws frames past the 500 ms close delay to see whether the drawer shut. The
 * second test also logs the user out while Home is showing and expects Home to finish and start
 * Account in New mode.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AboutActivity;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.AccountManagerActivity;
import cc.lanrolix.client.activity.FaqActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.InvitationActivity;
import cc.lanrolix.client.activity.MissionActivity;
import cc.lanrolix.client.activity.SettingActivity;

import kotlin.Unit;

import org.junit.Test;

/** J11: Home's drawer (HomeClickListener 0..7) and the way back to Account once logged out. */
public class HomeDrawerTest extends HomeTestBase {
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static boolean drawerOpen(HomeActivity home) {
        // Open means open on the start edge, which GravityCompat.START resolves by layout
        // direction.
        return ((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START);
    }

    /** Taps a drawer entry; returns the screen it started, after checking whether the drawer closed. */
    private Intent entry(HomeActivity home, int id, Class<?> screen, boolean closes) {
        // A previous entry may have closed the drawer, so each tap starts from an open drawer.
        if (!drawerOpen(home)) tapDrawerButton(home);
        home.findViewById(id).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertTrue(drawerOpen(home)); // closing waits 500 ms
        // One second of frames runs past that delay. Entries that close the drawer leave it shut,
        // and the rest keep it open.
        frames(home);
        assertEquals(!closes, drawerOpen(home));
        return started;
    }

    @Test
    public void guestDrawerShowsTrafficAndOpensEveryEntry() throws Exception {
        HomeActivity home = guestHome();
        tapDrawerButton(home);
        assertTrue(drawerOpen(home));
        assertEquals("Guest", text(home, android.R.id.text1));
        assertEquals("600MB", text(home, R.id.tv_traffic)); // 500 MB to start, 100 MB for signing in
        // A guest sees the register/login entry but not account or settings.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_register_login).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.account).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.setting).getVisibility());
        shot(home, "home-drawer");

        Intent account = entry(home, R.id.tv_register_login, AccountActivity.class, false);
        // A guest's Account screen opens in Bind mode. The default of -1 makes a missing extra
        // fail the check.
        assertEquals(AccountActivity.Mode.Bind.ordinal(), account.getIntExtra("mode", -1));
        entry(home, android.R.id.background, MissionActivity.class, true);
        entry(home, R.id.setting, SettingActivity.class, true); // hidden, but wired
        entry(home, R.id.about, AboutActivity.class, true);
        entry(home, R.id.iv_faq, FaqActivity.class, false);
        // The invite entry passes autoShare false, and the default of true makes a missing extra
        // fail the check.
        assertFalse(entry(home, R.id.iv_invite, InvitationActivity.class, false).getBooleanExtra("autoShare", true));

        SwitchCompat share = home.findViewById(R.id.share);
        // Tapping the share label flips the switch and leaves the drawer open.
        home.findViewById(R.id.tv_share).performClick();
        assertTrue(share.isChecked());
        assertTrue(drawerOpen(home));
    }

    @Test
    public void mailUserSeesTheLoginIdAndIsSentToAccountOnceLoggedOut() {
        // Logs in by mail before Home is launched, so launch() lands on Home as that user.
        user().startMailLogin("ann@example.com", "secret1").run(op -> Unit.INSTANCE);
        settle();
        HomeActivity home = (HomeActivity) launch();
        tapDrawerButton(home);
        assertEquals("ann@example.com", text(home, android.R.id.text1));
        // A logged-in user has no register/login entry, and the account entry leads to
        // AccountManagerActivity.
        assertEquals(View.GONE, home.findViewById(R.id.tv_register_login).getVisibility());
        entry(home, R.id.account, AccountManagerActivity.class, true);

        // Logging out while Home is showing finishes Home and starts Account in New mode rather
        // than Bind.
        user().logout(sdk().engineHandle, user().handle);
        settle();
        assertTrue(home.isFinishing());
        Intent account = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(AccountActivity.Mode.New.ordinal(), account.getIntExtra("mode", -1));
    }
}
