/*
 * Checks two Home behaviours on top of HomeTestBase. The first test taps the drawer's share entry
 * twice: the share switch flips each time, but the engine's client state stays exactly as it was,
 * and Back then closes Home at once. The second test walks from the Account screen to the login
 * screen. There, Back needs two presses within a time window. The first press only raises a toast,
 * and waiting two seconds on the main looper lets the window lapse, so the next press asks again.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.SwitchCompat;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stubs.engine.StandIn;

/** J16: the drawer's share switch, and leaving the app with Back. */
public class ShareExitTest extends HomeTestBase {
    @Test
    public void shareEntryTogglesTheSwitchAndBackLeavesHome() throws Exception {
        HomeActivity home = guestHome();
        // Snapshot of the engine's client JSON as text, taken before any tap, so the equality
        // check after the toggles proves they reached nothing in the engine.
        String engine = StandIn.state().getJSONObject("client").toString();
        SwitchCompat share = home.findViewById(R.id.share);
        // The switch starts unchecked, so each tap on the entry row below must flip it: on, then
        // off again.
        assertFalse(share.isChecked());
        click(home, R.id.tv_share);
        assertTrue(share.isChecked());
        click(home, R.id.tv_share);
        assertFalse(share.isChecked());
        // the SDK has no call that shares: the engine is as it was
        assertEquals(engine, StandIn.state().getJSONObject("client").toString());

        pressBack(home); // Home's own Back handling: it closes at once
        assertTrue(home.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsLeavesTheFirstScreen() {
        Activity account = launch();
        click(account, R.id.btn_login); // the Account screen closes behind the login screen
        LoginActivity login = next(LoginActivity.class);
        // Removes the finished Account screen, so the login screen is the only activity left in
        // the app's list, which is the case where Back asks before exiting.
        destroyFinished();
        assertEquals(login, app.activities.get(0).getSecond());

        pressBack(login);
        assertFalse(login.isFinishing());
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // Two seconds pass on the main looper, ending the double-press window, so the press below
        // counts as a first press again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ShadowToast.reset();
        pressBack(login); // too late: asks again
        assertFalse(login.isFinishing());
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // Pressed right after the previous press, inside the window: this one finishes the screen.
        pressBack(login);
        assertTrue(login.isFinishing());
    }
}
