/*
 * Restarts the app under two setups and follows what reaches Firebase. Without the Play Store
 * package installed, the remote config values still reach the prod env under the engine's key
 * names, but no logger is attached and Performance and Analytics record nothing. With it
 * installed, the start-up trace, the device login's HTTP metric, the login event and the user's id
 * and property are all reported. Both tests log in as a guest from the launched screen.
 */
package cc.lanrolix.client.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import cc.evrofen.sdk.Env;
import cc.lanrolix.client.AppTestBase;
import cc.lanrolix.client.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stubs.engine.StandIn;

/**
 * J30 and J33 from App's start: the remote config reaches the active env; the engine's events,
 * user id, HTTP metrics and traces reach Firebase only when the Play Store is installed.
 */
public class FirebaseStartTest extends AppTestBase {
    @Test
    public void startWithoutPlayStoreAppliesRemoteConfigAndLogsNothing() {
        restartApp(() -> {
            // These are set inside the restart callback so they are in place before the starting
            // app fetches them.
            FirebaseRemoteConfig.setServerValue("seeds", "[\"127.0.0.1:9001\"]");
            FirebaseRemoteConfig.setServerValue("adConfig", "{\"splash\":false}");
            FirebaseRemoteConfig.setServerValue("tags", "beta");
        });
        click(launch(), R.id.btn_guest);

        // Keys are renamed on the way: seeds becomes source.firebase and tags becomes userTags.
        assertEquals(Map.of("source.firebase", "[\"127.0.0.1:9001\"]", "adConfig", "{\"splash\":false}", "userTags", "beta"),
                StandIn.envValues("prod"));
        // Only the active env receives the values, so dev stays empty.
        assertEquals(Map.of(), StandIn.envValues("dev"));
        Env env = sdk().getActiveEnv();
        assertEquals("{\"splash\":false}", env.getAdConfig(env.engineHandle, env.envHandle));

        assertEquals("Success", StandIn.loginState());
        assertTrue(sdk().loggers.isEmpty());
        assertEquals(List.of(), StandIn.loggerCalls());
        assertEquals(List.of(), FirebasePerformance.getInstance().getTraces());
        assertEquals(List.of(), FirebaseAnalytics.getInstance(app).getEvents());
    }

    @Test
    public void startWithPlayStoreReportsTheEngineThroughFirebase() {
        restartApp(() -> {
            PackageInfo store = new PackageInfo();
            // Installing the com.android.vending package before the restart is the only difference
            // from the other test.
            store.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(store);
        });
        click(launch(), R.id.btn_guest);

        // StartUp is the first trace recorded, and it has been stopped by the time the guest login
        // returns.
        Trace startUp = FirebasePerformance.getInstance().getTraces().get(0);
        assertEquals("StartUp", startUp.getName());
        assertTrue(startUp.isStopped());
        HttpMetric login = FirebasePerformance.getInstance().getHttpMetrics().get(0);
        // Method, URL and status are joined into one string so that a mismatch shows all three.
        assertEquals("POST http://127.0.0.1:8089/api/user/login-device 200",
                login.getHttpMethod() + " " + login.getUrl() + " " + login.getHttpResponseCode());
        assertTrue(login.isStopped());

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        assertEquals("login", analytics.getEvents().get(0).name);
        assertEquals("Guest", analytics.getEvents().get(0).params.getString("method"));
        assertEquals(StandIn.userId(), analytics.getUserId());
        // The only user property is vip_level, sent as the string "0".
        assertEquals(Map.of("vip_level", "0"), analytics.getUserProperties());
    }
}
