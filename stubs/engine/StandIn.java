/*
 * Outside code: the test-side handle on the stand-in for the native library libsfox_sdk_android
 * (SfoxEngine), its servers (SfoxServer) and the VPN device (TunDevice): reset between tests, let
 * the engine run, play the device side (NotificationService, RequestActivity), and read state.
 */
package stubs.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.network.SdkContext;
import cc.evrofen.sdk.EngineClient;
import cc.evrofen.sdk.NotificationService;
import cc.evrofen.sdk.RequestActivity;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.UpgradeInfo;
import cc.evrofen.sdk.UserAsset;
import cc.evrofen.sdk.UserConfirm;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandIn {
    private static ServiceController<NotificationService> vpnService;
    private static int startId;

    private StandIn() {
    }

    /**
     * Forgets every engine, the servers' accounts, the tunnels, the SDK's singletons
     * (Sdk.instance, SdkContext.instance, Agent.instance) and what the library stand-ins (stubs/lib)
     * recorded: Robolectric keeps static state between tests of one sandbox.
     */
    public static void reset() {
        FirebaseAnalytics.reset();
        FirebaseCrashlytics.reset();
        FirebasePerformance.reset();
        FirebaseRemoteConfig.reset();
        GoogleSignIn.reset();
        FacebookActivity.reset();
        FacebookSdk.reset();
        ShadowEngineConnection.reset();
        SfoxEngine.resetAll();
        SfoxServer.reset();
        TunDevice.ALL.clear();
        TunDevice.refused = false;
        vpnService = null;
        startId = 0;
        Sdk.instance = null;
        SdkContext.instance = null;
        try {
            Field f = Class.forName("cc.evrofen.sdk.Agent").getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper in 200 ms steps (the Sdk's own tick) until the engine has nothing left to do. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idle();
        for (int i = 0; i < 300; i++) {
            ShadowEngineConnection.awaitStarted();
            main.idleFor(Duration.ofMillis(200));
            SfoxEngine e = SfoxEngine.latest;
            if (e == null || !e.busy() && !ShadowEngineConnection.busy()) break;
        }
    }

    /**
     * Plays Android's side of the VPN device: runs the NotificationService intents and the
     * RequestActivity the SDK started, answering the consent screen (if VpnService.prepare asks
     * for one) with consent or cancel, and destroys the service when it is stopped.
     */
    public static void runDevice(boolean consent) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        for (boolean busy = true; busy; ) {
            busy = false;
            for (Intent i; (i = shadow.getNextStartedService()) != null; busy = true) {
                if (!NotificationService.class.getName().equals(i.getComponent().getClassName())) continue;
                if (vpnService == null) vpnService = Robolectric.buildService(NotificationService.class, i).create();
                vpnService.withIntent(i).startCommand(0, ++startId);
                if (vpnService != null && shadowOf(vpnService.get()).isStoppedBySelf()) stopService();
            }
            for (Intent i; (i = shadow.getNextStartedActivity()) != null; busy = true) {
                if (i.getComponent() == null || !RequestActivity.class.getName().equals(i.getComponent().getClassName())) continue;
                RequestActivity a = Robolectric.buildActivity(RequestActivity.class, i).setup().get();
                // a consent screen was asked for (ShadowVpnService.setPrepareResult): the user answers it
                if (shadowOf(a).getNextStartedActivityForResult() != null)
                    a.onActivityResult(1, consent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
            for (Intent i; (i = shadow.getNextStoppedService()) != null; busy = true) stopService();
        }
    }

    private static void stopService() {
        if (vpnService != null) vpnService.destroy();
        vpnService = null;
    }

    private static SfoxEngine engine() {
        if (SfoxEngine.latest == null) throw new IllegalStateException("no engine: build the Sdk first");
        return SfoxEngine.latest;
    }

    /**
     * The servers publish the envs of another data file (say, a Force upgrade for the active env):
     * the engine takes their upgrade info and sends EnvArgsUpdated.
     */
    public static void updateEnvs(String dataPath) {
        engine().updateEnvs(EngineData.load(dataPath));
    }

    /** The last verification code "mailed" to this address (printed when sent), or null. */
    public static String lastMailCode(String mail) {
        return SfoxServer.get().lastCode.get(mail.trim().toLowerCase(Locale.ROOT));
    }

    /** The logged-in user's id, or null. */
    public static String userId() {
        return engine().account == null ? null : engine().account.id;
    }

    /** User.LoginState name. */
    public static String loginState() {
        return cc.evrofen.sdk.User.LoginState.values()[engine().loginState].name();
    }

    public static EngineClient.State clientState() {
        return EngineClient.State.values()[engine().client.state];
    }

    public static String selection() {
        return engine().selection;
    }

    /**
     * Puts this text in the engine's stored selection as is, without the checks setSelection
     * makes (a value an older version or a removed server may have left behind).
     */
    public static void storeSelection(String selection) {
        engine().selection = selection;
    }

    /** The logged-in user's assets, or null. */
    public static UserAsset assets() {
        SfoxEngine e = engine();
        return e.account == null ? null : e.server.asset(e.account);
    }

    /** The profile fields the sign-in provider reported for the logged-in user (empty if none), or null. */
    public static Map<String, String> profile() {
        SfoxEngine e = engine();
        return e.account == null ? null : new HashMap<>(e.account.extra);
    }

    /** The logged-in user's pending confirms, oldest first. */
    public static List<UserConfirm> pendingConfirms() {
        SfoxEngine e = engine();
        return e.account == null ? Collections.emptyList() : new ArrayList<>(e.account.confirms);
    }

    /** The calls the engine made on the registered ExternalLoggers, e.g. "logEvent login". */
    public static List<String> loggerCalls() {
        return new ArrayList<>(engine().loggerCalls);
    }

    /** Results of scheduled external tests ("Ping: {...}") and scheduling errors. */
    public static List<String> testResults() {
        return new ArrayList<>(engine().testResults);
    }

    /** How often the provider registered under this source reported a completed logout. */
    public static int externalLogouts(String source) {
        SfoxEngine.Ext x = engine().externals.get(source);
        return x == null ? 0 : x.logouts;
    }

    /** What the app set on the env of this name (source.<name>, adConfig, userTags), or null when there is none. */
    public static Map<String, String> envValues(String env) {
        SfoxEngine e = engine();
        for (int i = 0; i < e.envHandles.length; i++)
            if (e.data.envs.get(i).name.equals(env)) return new HashMap<>(e.envValues.get(e.envHandles[i]));
        return null;
    }

    /** The places of the ads the engine holds (created and not destroyed), oldest first. */
    public static List<String> adPlaces() {
        List<String> places = new ArrayList<>();
        for (SfoxEngine.AdSlot a : engine().ads.values()) places.add(a.place);
        return places;
    }

    /** The engine's whole state, as executeCmd("query-state") answers it. */
    public static JSONObject state() {
        return engine().state();
    }

    /**
     * From now on the servers announce this upgrade for the active env (null: none), in place of
     * the one the data file gives it; the app reads it through Env.upgradeInfo.
     */
    public static void announceUpgrade(UpgradeInfo upgrade) {
        SfoxEngine e = engine();
        e.data.envs.get(e.activeEnv).upgrade = upgrade;
    }

    /** From now on VpnService.Builder.establish() gives null, as for an app whose VPN consent was revoked. */
    public static void refuseTunnel() {
        TunDevice.refused = true;
    }

    /** The tunnel the device stand-in made last, or null. */
    public static TunDevice tunnel() {
        return TunDevice.last();
    }
}
