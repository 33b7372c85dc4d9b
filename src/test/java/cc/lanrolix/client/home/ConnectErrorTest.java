/*
 * Drives Home's connect card into its failure endings: consent refused, the tunnel refused, and
 * traffic used up while connected. Before the class runs, littleTraffic writes a copy of the
 * engine data with 4096 of starting traffic and a sign-in reward that gives no traffic. It then
 * points the engine.data system property at that copy, and defaultData clears the property after
 * the class. Every ending finishes in failedToConnect, which checks the shared end state and the
 * tap that gives up.
 */
package cc.lanrolix.client.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cc.evrofen.sdk.EngineClient.State;
import cc.lanrolix.client.R;
import cc.lanrolix.client.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.engine.StandIn;

/**
 * J12's error endings: consent refused, no tunnel (fd -1), traffic used up. The engine's data gives
 * a guest 4 KB of traffic and a daily sign-in reward without traffic, so 4 KB through the tunnel
 * uses it up.
 */
public class ConnectErrorTest extends HomeTestBase {
    /**
     * Strings in the form card() builds: the label, the text colour as hex, the tip, and the
     * spinning flag.
     */
    private static final String SWITCHING = "Please wait #E65100 Switching the connection… [spinning]",
            DISCONNECTED = "Disconnected #E65100 Tap the button to connect";

    @BeforeClass
    public static void littleTraffic() throws Exception {
        // The path is relative to the working directory the tests run from.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/engine/engine-data.json")), StandardCharsets.UTF_8));
        // Set to 4096 so that 2048 bytes out plus 2048 back use up the whole allowance.
        data.getJSONObject("startAssets").put("nu", 4096);
        JSONArray missions = data.getJSONArray("missions");
        // Every Signin mission's rewards are replaced by a single sfox reward, so signing in adds
        // no traffic.
        for (int i = 0; i < missions.length(); i++)
            if (missions.getJSONObject(i).getString("type").equals("Signin"))
                missions.getJSONObject(i).put("rewards", new JSONArray().put(new JSONObject().put("sfox", 20)));
        Path file = Paths.get("target/engine-data-4k.json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // Set once for the class, so every test's engine loads the altered file.
        System.setProperty("engine.data", file.toString());
    }

    @AfterClass
    public static void defaultData() {
        System.clearProperty("engine.data");
    }

    /** The VPN was asked for and did not come: the card keeps waiting until a tap gives up. */
    private void failedToConnect(HomeActivity home) {
        // The engine has ended in Error, yet the card still shows Switching. No VPN notification
        // is up, and only a tap brings the card back to Disconnected.
        assertEquals(State.Error, StandIn.clientState());
        assertEquals(SWITCHING, card(home)); // still expected on: Opening
        assertEquals(0, notifications().size());
        click(home, R.id.connect_state_view);
        assertEquals(DISCONNECTED, card(home));
    }

    @Test
    public void refusedConsentEndsInError() {
        HomeActivity home = guestHome();
        // A non-null prepare result means the system would ask for consent. runDevice(false) then
        // plays that request as refused, so no tunnel is built.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        click(home, R.id.connect_state_view);
        StandIn.runDevice(false);
        settle();
        assertNull(StandIn.tunnel());
        failedToConnect(home);
    }

    @Test
    public void tunnelRefusedEndsInError() {
        HomeActivity home = guestHome();
        StandIn.refuseTunnel(); // establish() gives no descriptor: the service reports fd -1
        connect(home);
        assertNull(StandIn.tunnel());
        failedToConnect(home);
    }

    @Test
    public void usedUpTrafficClosesTheVpnAndTheNextTapShowsTheNotEnoughDialog() throws Exception {
        HomeActivity home = guestHome();
        connect(home);
        assertEquals(1, notifications().size());
        // Sends 2048 bytes, and 2048 come back, which adds up to the whole 4096.
        StandIn.tunnel().send(new byte[2048]); // 2 KB out, 2 KB back
        settle();
        StandIn.runDevice(true); // the engine closed the device: the service goes
        // No traffic is left, and the VPN notification is gone along with the service.
        assertEquals(0, StandIn.assets().getAvailableNu());
        assertEquals(0, notifications().size());
        failedToConnect(home);

        // With no traffic left, a tap shows the not-enough dialog instead of connecting. The
        // expect-enable flag stays false, the client stays Disable, and no service is started.
        click(home, R.id.connect_state_view);
        assertNotNull(latestDialog().findViewById(R.id.tv_get)); // CustomDialogFactory.showNuEnoughDialog
        assertFalse(user.isExpectEnable());
        assertEquals(State.Disable, StandIn.clientState());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
