/*
 * Drives the guest login from the Account screen: a normal run to Home, Back pressed while the
 * login runs, and a login that finishes after the screen was paused and resumed.
 */
package cc.lanrolix.client.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cc.evrofen.sdk.Operation;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.HomeActivity;

import kotlin.Unit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.engine.StandIn;

/** J3: "play as guest" on the Account screen. */
public class GuestLoginTest extends AppTestBase {
    @Test
    public void guestLoginMovesOnToHome() {
        Activity account = launch();
        assertEquals(AccountActivity.class, account.getClass());
        assertEquals(View.VISIBLE, account.findViewById(R.id.btn_guest).getVisibility());
        // click settles the engine, so the login has finished by the following assertions.
        click(account, R.id.btn_guest);
        assertEquals("Success", StandIn.loginState());
        assertEquals("Guest", user().getLoginTypeValue().name());
        assertTrue(account.isFinishing());
        HomeActivity home = next(HomeActivity.class);
        assertEquals("Guest", ((TextView) home.findViewById(android.R.id.text1)).getText().toString());
        // Account's login-state monitor moved on to Home as well as the login operation did
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWhileTheLoginRunsReleasesIt() {
        Activity account = launch();
        // performClick without settle keeps the login in flight, so the busy state can be checked.
        account.findViewById(R.id.btn_guest).performClick();
        assertFalse(account.findViewById(R.id.btn_guest).isEnabled());
        assertEquals(View.VISIBLE, account.findViewById(R.id.view_shadow).getVisibility());
        // The first Back cancels the running login and restores the button and overlay instead of
        // closing the screen; no user id and no new screen follow.
        pressBack(account);
        assertFalse(account.isFinishing());
        assertTrue(account.findViewById(R.id.btn_guest).isEnabled());
        assertEquals(View.GONE, account.findViewById(R.id.view_shadow).getVisibility());
        assertNull(StandIn.userId());
        assertNull(shadowOf(app).getNextStartedActivity());
        // With nothing running, a second Back closes the screen as usual.
        pressBack(account);
        assertTrue(account.isFinishing());
    }

    @Test
    public void aLoginAfterTheScreenWasCoveredStillMovesOnToHome() {
        // Built directly rather than through launch, so no Splash intents share the
        // started-activity queue.
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        account.pause().resume(); // a sign-in screen covered it
        // The login is started through the SDK, not the button, so only the screen's login-state
        // handling can react to it.
        new Operation(sdk().engineHandle, user().loginDevice(sdk().engineHandle, user().handle), true).run(op -> Unit.INSTANCE);
        settle();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
