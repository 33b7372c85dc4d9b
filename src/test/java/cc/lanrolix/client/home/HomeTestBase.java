package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.sdk.SdkTestBase;
import cc.lanrolix.client.view.ConnectStateView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.StandIn;

/** Home after a guest login from the launcher, and what its connect card shows. */
public abstract class HomeTestBase extends SdkTestBase {
    /** Launches the app, taps "play as guest" and resumes the Home it opens (its controller, to cover and uncover it). */
    protected ActivityController<HomeActivity> guestHome() {
        click(launch(), R.id.btn_guest);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        settle();
        return home;
    }

    /** Taps the card, then plays the device side (consent given) until the engine is idle. */
    protected static void connect(Activity home) {
        click(home, R.id.connect_state_view);
        StandIn.runDevice(true);
        settle();
    }

    /** The card: its text and colour, the tip under it, and whether it draws connected and spins. */
    protected static String card(Activity home) {
        ConnectStateView view = home.findViewById(R.id.connect_state_view);
        int color = ReflectionHelpers.getField(view, "mTextColor");
        boolean connected = ReflectionHelpers.getField(view, "mIsConnected");
        boolean spinning = ReflectionHelpers.getField(view, "mIsArcVisible");
        return ReflectionHelpers.getField(view, "mText") + String.format(" #%06X ", color & 0xFFFFFF)
                + ((TextView) home.findViewById(R.id.tv_state_tips)).getText()
                + (connected ? " [connected]" : "") + (spinning ? " [spinning]" : "");
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
