package cc.lanrolix.client.background;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.Network.Media;
import cc.lanrolix.client.AppTestBase;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

/** J32: connectivity changes reach the engine as Network media (Sdk.setMedia) and NetworkMediaUpdated. */
public class NetworkMonitorTest extends AppTestBase {
    private ConnectivityManager cm;

    @Before
    public void deliverCallbacks() {
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callbacks must be enabled on the shadow for the app's registered callbacks to be called
        // at all.
        shadowOf(cm).setNetworkCallbacksEnabled(true);
    }

    /** Android's side: the active network becomes info, and the registered callbacks hear of it. */
    private String switchTo(NetworkInfo info, int transport) throws Exception {
        // The info is set before the capabilities, because setting the capabilities is what calls
        // the callbacks.
        shadowOf(cm).setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // The capabilities of an ordinary network, including not being a VPN, are added beside the
        // transport.
        for (int c : new int[]{NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN, NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED})
            shadowOf(caps).addCapability(c);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        settle();
        return media();
    }

    private static String media() throws Exception {
        JSONObject engine = StandIn.state().getJSONObject("engine");
        // The result reads, for example, "Unmetered/2": the stored media number indexes
        // Media.values(), and the quality follows the slash.
        return Media.values()[engine.getInt("media")] + "/" + engine.getInt("quality");
    }

    private static NetworkInfo info(int type, State state) {
        // Only CONNECTED and CONNECTING keep their own detailed state; any other state is given as
        // DISCONNECTED.
        DetailedState detailed = state == State.CONNECTED ? DetailedState.CONNECTED
                : state == State.CONNECTING ? DetailedState.CONNECTING : DetailedState.DISCONNECTED;
        // Subtype 0 and availability true are fixed, so only type and state vary between cases.
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    @Test
    public void switchingToWifiReachesTheEngine() throws Exception {
        // This is checked before the monitor exists, so the start's own state is never counted
        // among the events.
        assertEquals("the start's network, handed on by App", "Metered/2", media());
        // Settling first keeps anything left over from the start away from the monitor created
        // next.
        settle();
        List<Object> seen = new ArrayList<>();
        sdk().createMonitor(e -> {
            seen.add(e.getD());
            return Unit.INSTANCE;
        }).subscribe(Event.Type.NetworkMediaUpdated);

        assertEquals("Unmetered/2", switchTo(info(TYPE_WIFI, State.CONNECTED), NetworkCapabilities.TRANSPORT_WIFI));
        // The single event carries the old media first, then the new one.
        assertEquals(List.of(new Event.NetworkMediaUpdated(Media.Metered, Media.Unmetered)), seen);
    }

    @Test
    public void meteringRoamingAndConnectionStateMapToMediaAndQuality() throws Exception {
        // Quality follows the state: 2 when connected, 1 when connecting, and 0 with None when
        // disconnected. While connected, roaming replaces Metered.
        NetworkInfo roaming = info(TYPE_MOBILE, State.CONNECTED);
        roaming.setRoaming(true);
        assertEquals("Roaming/2", switchTo(roaming, NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals("Metered/1", switchTo(info(TYPE_MOBILE, State.CONNECTING), NetworkCapabilities.TRANSPORT_CELLULAR));
        assertEquals("Unmetered/1", switchTo(info(TYPE_WIFI, State.CONNECTING), NetworkCapabilities.TRANSPORT_WIFI));
        assertEquals("None/0", switchTo(info(TYPE_WIFI, State.DISCONNECTED), NetworkCapabilities.TRANSPORT_WIFI));
        // Plain mobile, connected, reads Metered/2 again, so the earlier roaming flag is not
        // carried over.
        assertEquals("Metered/2", switchTo(info(TYPE_MOBILE, State.CONNECTED), NetworkCapabilities.TRANSPORT_CELLULAR));
    }
}
