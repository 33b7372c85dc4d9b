/*
 * Runs NotifyConnectService as Android would and checks each step on the older engine. It is
 * started with a country, it binds ShadowsocksService, and the tunnel comes up with the app and
 * the excluded apps kept out. Switching country reconnects, and a DISCONNECT start ends the
 * connection and stops the service. Other tests publish a drop in the middle of a country switch,
 * refuse VPN consent, and push bytes through the tunnel. The traffic case then waits for the
 * totals to reach the Room database and the notification text.
 */
package cc.lanrolix.client.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cc.lanrolix.client.connection.ConnectServiceHolder;
import cc.lanrolix.client.data.source.TrafficEntity;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.connection.ConnectionController;
import cc.lanrolix.client.service.NotifyConnectService;
import cc.lanrolix.client.utils.PrefsUtils;

import com.github.ss.ConnectConfig;
import com.github.ss.ServiceContext;
import com.github.ss.ShadowsocksConnection;
import com.github.ss.ShadowsocksService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

import stubs.engine.StandIn;
import stubs.engine.TunDevice;

/**
 * The older connect service: started with a country as its starters start it, it binds the older
 * VPN service, connects through the older engine (sfox_consol on the engine stand-in), shows its
 * notification, switches country, and stops when the VPN is disconnected.
 */
public class NotifyConnectServiceTest extends LegacyVpnTestBase {
    /**
     * Set by start() and read later to check whether the service stopped itself.
     */
    private ServiceController<NotifyConnectService> notify;

    private void start(String country) {
        // startWithCountry only queues an intent; the test checks its target and runs create plus
        // one start command with it.
        NotifyConnectService.startWithCountry(app, country);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyConnectService.class.getName(), intent.getComponent().getClassName());
        notify = Robolectric.buildService(NotifyConnectService.class, intent).create().startCommand(0, 1);
    }

    private String title() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 101; with none posted, the title is null.
        Notification n = shadowOf(nm).getNotification(101);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void connectsChangesCountryAndDisconnects() throws Exception {
        guest();
        // A package kept out of the tunnel, so the test can find it in the tun device's disallowed
        // list.
        PrefsUtils.get(app).putStringSet("not_proxy_app", Collections.singleton("com.example.mail"));
        // Must come before start, so the binder is registered when the connect service binds.
        vpnServiceReady();
        start("US");
        runAndroid(true);

        JSONObject client = StandIn.state().getJSONObject("client");
        assertEquals("Established", client.getString("state"));
        assertEquals("US", client.getString("selection"));
        assertEquals("VPN connected", title());
        assertTrue(ConnectionController.getInstance().serviceBound);
        TunDevice tun = StandIn.tunnel();
        // The engine holds the same descriptor the tun device was given.
        assertEquals(tun.fd(), client.getInt("fd"));
        assertTrue(tun.addresses.contains("26.26.26.1/24"));
        // The app itself is kept out of the tunnel as well.
        assertTrue(tun.disallowed.contains(app.getPackageName()));
        assertTrue(tun.disallowed.contains("com.example.mail")); // the apps kept out by per-app routing

        // switchCountry on the running instance that ConnectServiceHolder keeps; runAndroid then
        // lets the service and engine reconnect.
        ConnectServiceHolder.getInstance().service.switchCountry("JP");
        runAndroid(true);
        client = StandIn.state().getJSONObject("client");
        assertEquals("JP", client.getString("selection"));
        assertEquals("tokyo", client.getString("device"));
        // The params the older engine connected with carry the new entry server too, read from the
        // config state's bundle.
        ShadowsocksConnection.ConnectParams params =
                ServiceContext.instance().config().state().bundle().getParcelable("params");
        assertEquals("JP", params.entryServer);
        assertEquals("VPN connected", title());

        // A DISCONNECT start sent straight to the VPN service, as from outside the connect
        // service.
        app.startService(new Intent(app, ShadowsocksService.class).setAction("com.github.ss.DISCONNECT"));
        runAndroid(true);
        assertEquals("Disable", StandIn.state().getJSONObject("client").getString("state"));
        assertTrue(tun.isClosed());
        // Disconnecting ends the whole chain: the engine is Disable, the tun is closed, and the
        // connect service stops itself and unbinds.
        assertTrue(shadowOf(notify.get()).isStoppedBySelf());
        assertFalse(ConnectionController.getInstance().serviceBound);
    }

    @Test
    public void aDropWhileTheCountryChangesConnectsToTheNewCountry() throws Exception {
        guest();
        vpnServiceReady();
        start("US");
        runAndroid(true);
        ConnectServiceHolder.getInstance().service.switchCountry("JP");
        ConnectConfig.State state = ServiceContext.instance().config().state();
        state.status = 4; // the older engine reports the connection gone while it changes country
        // Setting a field on the shared config state and publishing pushes that status to its
        // listeners at once.
        state.publish();
        runAndroid(true);
        // The drop during the switch is not taken as a disconnect: the service keeps running and
        // the engine ends up on JP.
        assertFalse(shadowOf(notify.get()).isStoppedBySelf());
        JSONObject client = StandIn.state().getJSONObject("client");
        assertEquals("Established", client.getString("state"));
        assertEquals("JP", client.getString("selection"));
    }

    @Test
    public void refusedConsentLeavesTheServiceWaiting() throws Exception {
        guest();
        vpnServiceReady();
        start("US");
        // Consent refused: the consent screen gets RESULT_CANCELED.
        runAndroid(false);

        assertEquals(99, ServiceContext.instance().config().state().status);
        assertEquals("No vpn permission.", ServiceContext.instance().config().state().errorMessage);
        assertEquals("Disable", StandIn.state().getJSONObject("client").getString("state"));
        // an error before any connection does not stop the service
        assertFalse(shadowOf(notify.get()).isStoppedBySelf());
        // The notification stays posted while the service waits.
        assertNotNull(title());
    }

    @Test
    public void trafficReachesTheNotificationAndTheDatabase() throws Exception {
        guest();
        vpnServiceReady();
        start("US");
        runAndroid(true);
        TunDevice tun = StandIn.tunnel();
        tun.send(new byte[3000]); // an app behind the VPN sends; the stand-in's remote answers as much

        // the poller runs on the service's worker thread every second, the engine on the main looper
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TrafficEntity row = null;
        // Polls up to 100 times, 50 ms apart plus a settle each (about five seconds of wall time),
        // until a row exists with a non-zero upload.
        for (int i = 0; i < 100 && (row == null || row.getTotalUp() == 0); i++) {
            Thread.sleep(50);
            settle();
            row = java.util.concurrent.Executors.newSingleThreadExecutor() // Room answers off the main thread
                    .submit(() -> AppDataBase.getInstance().trafficDao().getTrafficByUsername("")).get();
        }
        assertNotNull(row);
        // Upload and download are both 3000, because the remote answers with as many bytes as were
        // sent.
        assertEquals(3000, row.getTotalUp());
        assertEquals(3000, row.getTotalDown());
        // Waits up to 40 × 50 ms for the text to show the totals. 3000 bytes shows as "3.0 kB", so
        // the units here are decimal.
        for (int i = 0; i < 40 && !String.valueOf(shadowOf(nm).getNotification(101).extras.get(Notification.EXTRA_TEXT)).contains("3.0 kB ↑"); i++) {
            Thread.sleep(50);
            settle();
        }
        String text = String.valueOf(shadowOf(nm).getNotification(101).extras.get(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("· 3.0 kB ↑ 3.0 kB ↓"));
    }
}
