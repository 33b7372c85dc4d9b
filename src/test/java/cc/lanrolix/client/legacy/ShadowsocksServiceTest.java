/*
 * Drives ShadowsocksService through Robolectric's ServiceController. setUp points the static
 * SocketProxyControl.server at a loopback ServerSocket on a free port, clears
 * SocketProxyControl.last, creates the service and registers a Recorder through its binder, so
 * every state and error callback lands in order as a string. Tests send command 1 with a Profile
 * or command 2, then poll with waitFor, which idles the main looper while the service works in the
 * background. answerConsent plays RequestActivity and the consent screen. tearDown destroys the
 * service and restores the statics and system property, which would otherwise leak into later
 * tests.
 */
package cc.lanrolix.client.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import cc.lanrolix.client.AppTestBase;

import com.github.shadowsocks.Profile;
import com.github.shadowsocks.ServiceCallback;
import com.github.shadowsocks.ServiceInterface;
import com.github.shadowsocks.ShadowsocksService;
import com.github.shadowsocks.proxy.ProxySession;
import com.github.shadowsocks.proxy.SocketProxyControl;
import com.github.ss.RequestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.engine.StandIn;
import stubs.engine.TunDevice;

/**
 * The first VPN generation's service, started as its protocol says (intent extra command 1 with a
 * config Profile, command 2 stops), reporting to a ServiceCallback registered through its binder.
 * Its STUN discovery runs against this machine (nothing answers: "UDP Blocking Firewall"); its
 * session offers the proxy server at a port this test listens on.
 */
public class ShadowsocksServiceTest extends AppTestBase {
    /**
     * Read when JUnit constructs the instance, before setUp replaces the static, so tearDown can
     * put the shared default back.
     */
    private final InetSocketAddress defaultServer = SocketProxyControl.server;
    private ServerSocket proxyServer;
    private ServiceController<ShadowsocksService> controller;
    private final Recorder callback = new Recorder();

    @Before
    public void setUp() throws Exception {
        System.setProperty("org.ice4j.MAX_RETRANSMISSIONS", "1"); // a quick STUN timeout
        proxyServer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        SocketProxyControl.server = new InetSocketAddress(InetAddress.getLoopbackAddress(), proxyServer.getLocalPort());
        // Cleared so a test can assert that it made no session itself, without seeing one left by
        // an earlier test.
        SocketProxyControl.last = null;
        controller = Robolectric.buildService(ShadowsocksService.class).create();
        // Registered before any start command, so the very first "state 0" is recorded.
        binder().register(callback);
        // Runs whatever create and registration posted to the main looper before a test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the service ends any run still active before the proxy socket goes away and
        // the statics are restored.
        controller.destroy();
        proxyServer.close();
        SocketProxyControl.server = defaultServer;
        System.clearProperty("org.ice4j.MAX_RETRANSMISSIONS");
    }

    @Test
    public void appliesProfileBuildsTunnelThenStops() {
        // Size 2 asks for two slots; the registration below shows them as a JSON array of two
        // empty strings.
        start(1, profile(2));
        RequestActivity request = answerConsent(true);
        waitFor(() -> callback.events.contains("state 2"));
        // The exact list proves that no error or extra state came before the tunnel was up: 0,
        // then 1, then 2 once consent was given.
        assertEquals(Arrays.asList("state 0", "state 1", "state 2"), callback.events);
        ProxySession.Registration registration = SocketProxyControl.last.registration;
        assertEquals("token-1", registration.token);
        assertEquals("client-1", registration.clientId);
        assertEquals("de", registration.region);
        assertEquals("[\"\",\"\"]", registration.slots);
        assertEquals(2, registration.natType); // UDP Blocking Firewall
        TunDevice tun = TunDevice.last();
        assertEquals("localhost", tun.session);
        // The app's own package is excluded from the tunnel.
        assertTrue(tun.disallowed.contains(app.getPackageName()));
        assertEquals("direct", binder().getExtras().getString("ETI"));
        // While running, the binder reports a stats array of four values; after the stop it
        // reports null.
        assertEquals(4, binder().getStats().length);

        // Command 2 carries no config; the run stops with states 3 and then 4.
        start(2, null);
        waitFor(() -> callback.events.contains("state 4"));
        assertEquals(Arrays.asList("state 0", "state 1", "state 2", "state 3", "state 4"), callback.events);
        assertTrue(tun.isClosed());
        assertNull(binder().getStats());
        // The consent activity returned by answerConsent is finishing once the run has stopped.
        assertTrue(request.isFinishing());
    }

    @Test
    public void refusedConsentEndsWithErrorOne() {
        // Taken before the run, so the last assertion shows that a refused consent never creates a
        // tunnel device.
        TunDevice before = TunDevice.last();
        start(1, profile(1));
        answerConsent(false);
        // The error is the third event, after 0 and 1, so the test waits for the count rather than
        // for a state.
        waitFor(() -> callback.events.size() == 3);
        assertEquals(Arrays.asList("state 0", "state 1", "error 1 No vpn permission."), callback.events);
        assertEquals(before, TunDevice.last());
    }

    @Test
    public void profileWithoutSlotsIsRejected() {
        start(1, profile(0));
        // A plain idle is enough here: the rejection must already be recorded after the main
        // looper runs, before any background work.
        shadowOf(Looper.getMainLooper()).idle();
        // With size 0 the service reports error 5 right after state 0 and never reaches state 1.
        assertEquals(Arrays.asList("state 0", "error 5 invalid size 0"), callback.events);
        // No session was registered, which relies on setUp having cleared last.
        assertNull(SocketProxyControl.last);
    }

    @Test
    public void unreachableProxyWaitsAndAsksForCandidatesAgain() throws Exception {
        proxyServer.close(); // the offered server refuses the connection
        start(1, profile(1));
        // No consent step comes before state 6, because consent is asked for only after a first
        // attempt has connected.
        waitFor(() -> callback.events.contains("state 6"));
        assertEquals(Arrays.asList("state 0", "state 1", "state 6"), callback.events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the ticker's next tick
        waitFor(() -> callback.events.size() == 5);
        // After the tick the service reports 11 and then waits again in 6, and it never reaches 2.
        assertEquals(Arrays.asList("state 0", "state 1", "state 6", "state 11", "state 6"), callback.events);
        assertFalse(callback.events.contains("state 2"));
    }

    @Test
    public void lostNetworkEndsTheRunAndItsReturnTakesProfilesAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after it has been taken away.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        start(1, profile(2));
        answerConsent(true);
        waitFor(() -> callback.events.contains("state 2"));
        // A null active network plus the broadcast ends the run with error 4 and closes the tunnel
        // device.
        network(cm, null);
        waitFor(() -> callback.events.contains("error 4 network is unavaliable."));
        assertTrue(TunDevice.last().isClosed());
        // With the network back, a new start command is accepted: a second "state 1" appears.
        network(cm, connected);
        start(1, profile(1));
        waitFor(() -> Collections.frequency(callback.events, "state 1") == 2);
    }

    @Test
    public void aRefusedTunnelEndsTheRunWithAnError() {
        StandIn.refuseTunnel();
        start(1, profile(1));
        answerConsent(true);
        waitFor(() -> callback.events.size() == 3);
        assertEquals(Arrays.asList("state 0", "state 1", "error 2 Failed to establish the VPN."), callback.events);
    }

    @Test
    public void aSecondRunTakesItsOwnMode() {
        TunDevice before = TunDevice.last();
        Profile local = profile(1);
        local.mode = 1; // a local proxy: no tunnel, no consent
        start(1, local);
        waitFor(() -> callback.events.contains("state 2"));
        // Mode 1 reached state 2 without creating a tunnel device.
        assertEquals(before, TunDevice.last());
        start(2, null);
        waitFor(() -> callback.events.contains("state 4"));
        start(1, profile(1));
        answerConsent(true);
        waitFor(() -> Collections.frequency(callback.events, "state 2") == 2);
        // The second run, with the default mode, created a new tunnel, so the first run's mode was
        // not carried over.
        assertNotEquals(before, TunDevice.last());
    }

    /** Android's side: the active network becomes info, and a connectivity broadcast tells of it. */
    private void network(ConnectivityManager cm, NetworkInfo info) {
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the service's receivers before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Once the service has connected its first attempt it asks RequestActivity for VPN consent
     * (ShadowVpnService.prepare asks for it until consent is given); the user answers the consent
     * screen.
     */
    private RequestActivity answerConsent(boolean grant) {
        // A one-element array lets the polling lambda store the intent it took, since lambdas
        // cannot assign to locals.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the loop keeps the first one
        // to appear and polls until the service has started it.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(RequestActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() drives the activity through create, start and resume, during which it starts the
        // consent screen for a result.
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class, started[0]).setup().get();
        Intent consent = shadowOf(request).getNextStartedActivityForResult().intent;
        // Granting makes later prepare calls report that consent is given; a refusal leaves
        // prepare asking.
        if (grant) ShadowVpnService.setPrepareResult(null);
        // Delivers the user's answer to the consent screen; the activity must finish on either
        // answer.
        shadowOf(request).receiveResult(consent, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        assertTrue(request.isFinishing());
        return request;
    }

    private ServiceInterface binder() {
        // Binds anew on every call and casts the returned binder to ServiceInterface; the service
        // decides what is returned.
        return (ServiceInterface) controller.get().onBind(new Intent(app, ShadowsocksService.class));
    }

    private void start(int command, Profile profile) {
        Intent intent = new Intent(app, ShadowsocksService.class).putExtra("command", command);
        if (profile != null) intent.putExtra("config", profile);
        // The command number doubles as the start id, with no flags.
        controller.withIntent(intent).startCommand(0, command);
    }

    private static Profile profile(int size) {
        Profile profile = new Profile();
        profile.token = "token-1";
        profile.clientId = "client-1";
        profile.region = "de";
        profile.plan = "free";
        // The slot count: 0 is rejected with error 5, 1 or more is accepted.
        profile.size = size;
        profile.route = "all";
        return profile;
    }

    /** Lets the main looper run while the service's executor works, until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        // A 15-second deadline; on timeout the error message lists the events recorded so far.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out: " + callback.events);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms pause gives the service's background work time between looper runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever was posted while the condition was becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final class Recorder implements ServiceCallback {
        /**
         * Synchronized because the test thread reads the list while callbacks could add to it from
         * the service's threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * A plain Binder gives the callback an IBinder identity for the service's registration.
         */
        private final IBinder binder = new Binder();

        @Override
        public void onStateChanged(Profile profile, int state, int stateDetail) {
            // Only the state is recorded; the profile and stateDetail are ignored.
            events.add("state " + state);
        }

        @Override
        public void onError(Profile profile, int code, String message) {
            events.add("error " + code + " " + message);
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }
    }
}
