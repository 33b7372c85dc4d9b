package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cc.evrofen.sdk.EngineClient.State;
import cc.evrofen.sdk.NotificationService;
import cc.evrofen.sdk.Sdk.EngineUseState;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubs.engine.StandIn;
import stubs.engine.TunDevice;

/** J12: Home's connect card turns the VPN on and off through the engine, the VPN service and the tunnel. */
public class ConnectTest extends HomeTestBase {
    /**
     * Strings in the form card() builds: the label, the text colour as hex, the tip, and the
     * connected or spinning flags.
     */
    private static final String DISCONNECTED = "Disconnected #E65100 Tap the button to connect",
            SWITCHING = "Please wait #E65100 Switching the connection… [spinning]",
            CONNECTED = "Connected #2E7D32 Your connection is protected [connected]";

    @Test
    public void tapConnectsThenSecondTapDisconnects() throws Exception {
        HomeActivity home = guestHome();
        assertEquals(DISCONNECTED, card(home));

        click(home, R.id.connect_state_view);
        assertEquals(State.Connecting, StandIn.clientState()); // the engine waits for the device
        assertEquals(SWITCHING, card(home));
        // The first tap starts NotificationService with CREATE_DEVICE_BEGIN. peek leaves that
        // intent queued.
        Intent begin = shadowOf(app).peekNextStartedService();
        assertEquals(NotificationService.class.getName(), begin.getComponent().getClassName());
        assertEquals("cc.evrofen.sdk.CREATE_DEVICE_BEGIN", begin.getAction());

        StandIn.runDevice(true); // the service asks RequestActivity for consent, then builds the tunnel
        settle();
        assertEquals(State.Established, StandIn.clientState());
        assertEquals(CONNECTED, card(home));
        TunDevice tun = StandIn.tunnel();
        // The descriptor the engine's state reports is the tunnel's own.
        assertEquals(tun.fd(), StandIn.state().getJSONObject("client").getInt("fd"));
        assertEquals("Lanrolix", tun.session);
        // The session name and MTU 1500 are set on the tunnel, and the app's own package is on its
        // disallowed list.
        assertEquals(1500, tun.mtu);
        assertTrue(tun.disallowed.contains(app.getPackageName()));
        shot(home, "connected-card");

        // After the tap, one tick puts the engine in Closing, but the card only shows Switching
        // after the next tick.
        tapAndStep(home);
        assertEquals(State.Closing, StandIn.clientState()); // the Agent closes the tunnel on its next job run
        step();
        assertEquals(SWITCHING, card(home));
        settle();
        assertEquals(State.Disable, StandIn.clientState());
        assertEquals(DISCONNECTED, card(home));
        assertTrue(tun.isClosed());
    }

    /** Taps the card and lets the engine take one step. */
    private void tapAndStep(Activity home) {
        home.findViewById(R.id.connect_state_view).performClick();
        step();
    }

    /**
     * Ticks the engine exactly once, whereas settle() runs it until it is idle.
     */
    private void step() {
        sdk.tickEngine(sdk.engineHandle);
    }

    @Test
    public void cardCatchesUpOnResumeWithWhatHappenedWhileHomeWasCovered() {
        guestHome();
        click(home.get(), R.id.connect_state_view);
        home.pause(); // the consent screen covers Home: its monitors are gone
        StandIn.runDevice(true);
        settle();
        // While Home was paused the card missed the change to Established, so it still shows
        // Switching. Resuming reads the current state and shows Connected.
        assertEquals(SWITCHING, card(home.get()));
        home.resume();
        assertEquals(CONNECTED, card(home.get()));
    }

    @Test
    public void tapWhileClosingConnectsAgain() {
        HomeActivity home = guestHome();
        connect(home);
        TunDevice tun = StandIn.tunnel();
        tapAndStep(home);
        // The engine is still Closing when the next tap comes, and that tap starts a new
        // connection instead of being ignored.
        assertEquals(EngineUseState.Closing, sdk.getEngineUseState());
        click(home, R.id.connect_state_view);
        assertEquals(SWITCHING, card(home));
        StandIn.runDevice(true); // the old service goes, a new tunnel comes
        settle();
        assertEquals(State.Established, StandIn.clientState());
        assertEquals(CONNECTED, card(home));
        // The old tunnel is closed and a different one has replaced it, with only one VPN
        // notification showing.
        assertTrue(tun.isClosed() && StandIn.tunnel() != tun);
        assertEquals(1, notifications().size());
    }
}
