/*
 * Base class for the Home tests: it reaches Home the way a guest does and reads back what the
 * connect card shows. guestLogin taps the guest button on the Account screen that launch() opens
 * and keeps the intent that starts Home. guestHome builds Home from that intent, keeps the
 * controller in home for tests that pause and resume, and settles the engine. The other helpers
 * tap the drawer button, draw frames until animations end, connect with consent given, and expose
 * posted notifications.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.sdk.SdkTestBase;
import cc.lanrolix.client.view.ConnectStateView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubs.engine.StandIn;

/** Home as a guest reaches it (launcher, Account screen, "play as guest"), and what its connect card shows. */
public abstract class HomeTestBase extends SdkTestBase {
    /**
     * Set by guestHome. Tests that pause or resume Home do it through this controller.
     */
    protected ActivityController<HomeActivity> home;

    /** Logs in as a guest from the Account screen; returns the intent that starts Home. */
    protected Intent guestLogin() {
        Activity account = launch();
        click(account, R.id.btn_guest);
        // Checks only the first started activity, which must be Home.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // the login operation and Account's login-state monitor both start Home: one will do here
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    protected HomeActivity guestHome() {
        // setup() takes the activity through create, start, resume and a visible layout before the
        // engine settles.
        home = Robolectric.buildActivity(HomeActivity.class, guestLogin()).setup();
        settle();
        return home.get();
    }

    /** Taps the toolbar's drawer button (ActionBarDrawerToggle) and lets the drawer slide. */
    protected static void tapDrawerButton(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toggle's button has no id, so it is found among the toolbar's children by its
        // content description.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton && home.getString(R.string.navigation_drawer_open).equals(v.getContentDescription())) {
                v.performClick();
                frames(home);
                return;
            }
        }
        // Reached when no ImageButton in the toolbar carries the drawer-open description.
        throw new AssertionError("no drawer button");
    }

    /** Draws frames 50 ms apart for a second, so an animation (the drawer's slide) runs to its end. */
    protected static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Drawing into a 480x800 bitmap runs the view tree's draw pass, and each 50 ms idle
        // advances animation time. Twenty rounds cover one second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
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
        // These values are read by reflection from the view's private fields.
        int color = ReflectionHelpers.getField(view, "mTextColor");
        boolean connected = ReflectionHelpers.getField(view, "mIsConnected");
        boolean spinning = ReflectionHelpers.getField(view, "mIsArcVisible");
        // Masking with 0xFFFFFF drops the alpha byte, so exactly six RGB hex digits print, for
        // example #2E7D32 for the connected text.
        return ReflectionHelpers.getField(view, "mText") + String.format(" #%06X ", color & 0xFFFFFF)
                + ((TextView) home.findViewById(R.id.tv_state_tips)).getText()
                + (connected ? " [connected]" : "") + (spinning ? " [spinning]" : "");
    }

    protected ShadowNotificationManager notifications() {
        // The shadow of the system NotificationManager, whose size() counts the notifications
        // currently showing.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
