/*
 * Checks what App.onCreate leaves behind (listener order, engine settings, crash-log lines), and
 * how SplashScreenActivity reads a notification's enter reason and picks the first screen. Each
 * test relies on AppTestBase having started the app before it runs.
 */
package cc.lanrolix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.network.Named;
import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.User;
import cc.lanrolix.client.activity.AccountActivity;
import cc.lanrolix.client.activity.HomeActivity;
import cc.lanrolix.client.activity.SplashScreenActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubs.engine.StandIn;

/** J1 (App start) and J2 (Splash: enter reason and routing), as the manifest starts them. */
public class AppStartTest extends AppTestBase {
    @Test
    public void appStartEnablesTheEngineAfterThePlugins() throws Exception {
        Sdk sdk = Sdk.instance;
        List<String> names = new ArrayList<>();
        for (Named n : sdk.listeners) names.add(n.getName());
        // The listeners must be registered in exactly this order.
        assertEquals(List.of("TestNetPlugin", "NotificationMgr", "FacebookLogin"), names);
        JSONObject engine = StandIn.state().getJSONObject("engine");
        assertTrue(engine.getBoolean("enabled"));
        // The engine's language is the Sdk locale written as language, underscore, country, for
        // example en_US.
        assertEquals(sdk.locale.getLanguage() + "_" + sdk.locale.getCountry(), engine.getString("language"));
        assertEquals(List.of("onCreateComplete"), FirebaseCrashlytics.getInstance().getLogs());
    }

    private SplashScreenActivity splash(Intent intent) {
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    private Intent fromNotification(String env, String user, String reason) {
        return new Intent().putExtra("env", env).putExtra("user", user).putExtra("enterReason", reason);
    }

    @Test
    public void enterReasonCountsOnlyForThisSessionAndAKnownName() {
        String env = Sdk.instance.getActiveEnv().getEnvName();
        String user = Sdk.instance.getUserInstance().getUserId();
        // A matching env and user together with a known reason name set that reason.
        splash(fromNotification(env, user, "Trafic"));
        assertEquals(App.EnterReason.Trafic, app.enterReason);
        splash(new Intent());
        assertEquals(App.EnterReason.Normal, app.enterReason);
        // A different user id makes the extras count for nothing: the reason is cleared, and the
        // crash key records N/A.
        splash(fromNotification(env, user + "x", "Trafic"));
        assertNull(app.enterReason);
        assertEquals("N/A", FirebaseCrashlytics.getInstance().getCustomKeys().get("enterReason"));
        // Resetting to Normal first means the next null comes from the unknown name, not from the
        // earlier case.
        splash(new Intent());
        splash(fromNotification(env, user, "Holiday"));
        assertNull(app.enterReason);
    }

    @Test
    public void splashRoutesToAccountThenToHomeOnceLoggedIn() {
        SplashScreenActivity first = splash(new Intent(Intent.ACTION_MAIN));
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The mode extra is compared by ordinal; the default of -1 makes a missing extra fail.
        assertEquals(AccountActivity.Mode.New.ordinal(), next.getIntExtra("mode", -1));
        assertTrue(first.isFinishing());

        User user = Sdk.instance.getUserInstance();
        // Logs the device in straight through the SDK, then settle lets the engine finish before
        // Splash runs again.
        new Operation(Sdk.instance.engineHandle, user.loginDevice(Sdk.instance.engineHandle, user.handle), true)
                .run(op -> Unit.INSTANCE);
        StandIn.settle();
        next = shadowOf(splash(new Intent(Intent.ACTION_MAIN))).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
