package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Home as a guest reaches it: launcher, Account screen, "play as guest". */
abstract class HomeTestBase extends AppTestBase {
    protected ActivityController<HomeActivity> home;

    /** Logs in as a guest from the Account screen; returns the intent that starts Home. */
    protected Intent guestLogin() {
        Activity account = launch();
        click(account, R.id.btn_guest);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // the login operation and Account's login-state monitor both start Home: one will do here
        shadowOf(app).clearNextStartedActivities();
        return intent;
    }

    protected HomeActivity guestHome() {
        home = Robolectric.buildActivity(HomeActivity.class, guestLogin()).setup();
        settle();
        return home.get();
    }

    /** Taps the toolbar's drawer button (ActionBarDrawerToggle) and lets the drawer slide. */
    protected static void tapDrawerButton(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton && home.getString(R.string.navigation_drawer_open).equals(v.getContentDescription())) {
                v.performClick();
                frames(home);
                return;
            }
        }
        throw new AssertionError("no drawer button");
    }

    /** Draws frames 50 ms apart for a second, so an animation (the drawer's slide) runs to its end. */
    protected static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
