/*
 * Follows the traffic notification through one VPN session on Home. Connecting posts nothing until
 * StandIn.runDevice brings the tunnel up, and then one ongoing notification appears. The test
 * reads its fields by inflating the notification's remote views, sends bytes through the tun
 * device, and advances the main looper to watch the totals and speeds change. Tapping the
 * notification starts Splash with env, user and reason extras, and Splash then hands on to Home.
 * Disconnecting removes the notification and ends the statistics subscription.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.lanrolix.client.App;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubs.engine.StandIn;

/** J13: while connected an ongoing notification shows the traffic; tapping it opens Splash. */
public class TrafficNotificationTest extends HomeTestBase {
    /** The notification's views as the status bar draws them: sent total, speed, received total, speed. */
    private View views() {
        // Always reads the first posted notification, so a test must have exactly the one traffic
        // notification posted.
        Notification n = notifications().getAllNotifications().get(0);
        // Applies the remote views into a throwaway FrameLayout, giving the text the status bar
        // would draw rather than a live view.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.sendTotal, R.id.sendSpeedTxt, R.id.recvTotal, R.id.recvSpeedTxt})
            s.append(((TextView) v.findViewById(id)).getText()).append(' ');
        return s.toString().trim();
    }

    private static void waitSeconds(int s) {
        // Moves the main looper's clock forward, running the per-second updates that fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void showsTrafficWhileConnectedAndOpensSplash() throws Exception {
        HomeActivity home = guestHome();
        click(home, R.id.connect_state_view);
        assertEquals("none while connecting", 0, notifications().size());
        StandIn.runDevice(true);
        settle();
        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        // Masking keeps only the ongoing bit; equality means the flag is set.
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals("0Bytes 0Bytes 0Bytes 0Bytes", texts(views()));

        StandIn.tunnel().send(new byte[3072]); // an app behind the VPN sends; the remote answers as much
        waitSeconds(1);
        String[] shown = texts(views()).split(" ");
        // 3072 bytes is 3 × 1024, shown as 3KB in both totals after one second; the speeds only
        // have to be non-zero.
        assertEquals("3KB", shown[0]);
        assertEquals("3KB", shown[2]);
        assertNotEquals("0Bytes", shown[1]);
        assertNotEquals("0Bytes", shown[3]);
        waitSeconds(2); // nothing more passes
        // Two idle seconds later the speeds drop back to 0Bytes while the totals stay at 3KB.
        assertEquals("3KB 0Bytes 3KB 0Bytes", texts(views()));

        // The click on the inflated content panel fires the notification's click intent, which
        // starts Splash.
        views().findViewById(R.id.contentPanel).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("prod", tap.getStringExtra("env"));
        assertEquals(StandIn.userId(), tap.getStringExtra("user"));
        assertEquals("Trafic", tap.getStringExtra("enterReason"));
        // Running Splash with that intent records the reason on App and moves on to Home.
        Robolectric.buildActivity(SplashScreenActivity.class, tap).setup();
        assertEquals(App.EnterReason.Trafic, app.enterReason);
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(home, R.id.connect_state_view);
        StandIn.runDevice(true); // the stopped service goes
        assertEquals("removed once disconnected", 0, notifications().size());
        assertEquals("statistics.client ended", 0, StandIn.state().getInt("subscriptions"));
    }
}
