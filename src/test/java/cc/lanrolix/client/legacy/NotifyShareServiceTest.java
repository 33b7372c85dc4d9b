/*
 * Runs NotifyShareService as its starter starts it, on top of the older VPN setup. With a guest
 * logged in, the share goes through: the "Sharing bandwidth" notification shows, an analytics
 * event is logged, and destroying the service removes the notification. Without a user the engine
 * refuses, and the service keeps its starting notification and does not stop itself.
 */
package cc.lanrolix.client.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cc.lanrolix.client.service.NotifyShareService;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** The older share service: started as its starter starts it, it shares through the older engine under its notification. */
public class NotifyShareServiceTest extends LegacyVpnTestBase {
    private String title() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 100; with none posted, the title is null.
        Notification n = shadowOf(nm).getNotification(100);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    private ServiceController<NotifyShareService> start() {
        // start only queues an intent; the test checks its target and runs create plus one start
        // command, then settles.
        NotifyShareService.start(app);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyShareService.class.getName(), intent.getComponent().getClassName());
        ServiceController<NotifyShareService> share = Robolectric.buildService(NotifyShareService.class, intent).create().startCommand(0, 1);
        settle();
        return share;
    }

    @Test
    public void sharesUnderItsNotificationUntilDestroyed() {
        guest();
        vpnServiceReady();
        ServiceController<NotifyShareService> share = start();

        assertEquals("Sharing bandwidth", title());
        boolean logged = false;
        // Scans every logged event; any one named share_ssl_success sets the flag.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(app).getEvents()) logged |= e.name.equals("share_ssl_success");
        assertTrue(logged);

        // Destroying the service removes its notification, so the title reads null.
        share.destroy();
        settle();
        assertNull(title());
    }

    @Test
    public void withoutAUserTheShareFailsAndIsRetried() {
        // No guest() call here, so no user is logged in when the share starts.
        vpnServiceReady();
        ServiceController<NotifyShareService> share = start();
        // the engine refuses (no one logged in): the service keeps its notification and starts again
        assertEquals("Starting to share…", title());
        // Not stopped by itself: the service stays to try again.
        assertFalse(shadowOf(share.get()).isStoppedBySelf());
    }
}
