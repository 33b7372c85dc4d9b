/*
 * Sets up the running application: it publishes the App singleton, initialises preferences,
 * config, both databases and the version and message managers, then builds the SDK configuration
 * and creates the shared SdkContext once. With Sdk.instance it starts a startup trace, adds the
 * Firebase logger when either of two packages is installed, constructs the plugins and enables the
 * engine. It then resolves and pushes the locale, reports the SIM operator string for the default
 * data subscription, and asks the active Env for its ad config. App also keeps a list of keyed
 * activities that other code can look up or finish together.
 */
package cc.lanrolix.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.binding.NotificationFactory;
import app.network.SdkContext;
import app.sdk.remote.config.RemoteConfigSource;

import cc.evrofen.sdk.Env;
import cc.evrofen.sdk.ExternalLogger;
import cc.evrofen.sdk.Network;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.UserConfirm;
import cc.evrofen.sdk.UserMission;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseEventLogger;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseUserIdSetter;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseUserPropertySetter;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseHttpMetricStarter;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseHttpMetricStopper;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseTraceStarter;
import cc.evrofen.sdk.plugin.log.firebase.FirebaseTraceStopper;
import cc.evrofen.sdk.plugin.login.facebook.FacebookLoginPlugin;
import cc.evrofen.sdk.plugin.login.google.GoogleLoginPlugin;
import cc.evrofen.sdk.plugin.test.net.TestNetPlugin;
import cc.lanrolix.client.app.AppConfig;
import cc.lanrolix.client.app.MessageManager;
import cc.lanrolix.client.app.VersionManager;
import cc.lanrolix.client.data.AppDatabase;
import cc.lanrolix.client.data.AppPreferences;
import cc.lanrolix.client.data.source.local.AppDataBase;
import cc.lanrolix.client.notify.NotificationMgr;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public final class App extends Application {

    /**
     * SplashScreenActivity matches these constants by exact name against the "enterReason" intent
     * extra, so renaming a constant changes which extras are accepted.
     */
    public enum EnterReason {
        Normal,
        Trafic,
        AssetNotEnough,
        Message
    }

    /**
     * Why the user opened the app.
     */
    public EnterReason enterReason;

    /**
     * The running application, set first thing in onCreate (the older files' App.instance,
     * App.sApp and App.appContext).
     */
    public static App instance;

    /** The older upgrade download's versions (UpgradeService) and the update messages they post. */
    public VersionManager versionManager;
    public MessageManager messageManager;
    /** The old home's system notices were fetched once in this run (HomeViewModel). */
    public boolean noticeLoaded;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and every init call, so anything those steps run can
        // already read App.instance.
        instance = this;
        super.onCreate();
        // the older screens' settings (server URLs) and what they send about the device
        AppPreferences.init(this);
        AppConfig.init(this);
        // NoticesProvider opens app.db too; Android creates it before onCreate, Robolectric on first use
        AppDatabase.init(this);
        versionManager = new VersionManager(this);
        messageManager = new MessageManager(this);
        // the older screens' Room database (order.db: missions, e.g. the questionnaire's reward)
        AppDataBase.initialize(this);

        NotificationFactory factory = new NotificationFactory(this);
        Sdk.SdkConfiguration config = new Sdk.SdkConfiguration(false, "googleplay", factory);
        config.featureFlagA = true;
        config.featureFlagB = true;
        config.featureFlagC = false;
        config.featureFlagD = false;
        config.featureFlagG = false;
        config.featureFlagF = true;
        config.featureFlagE = false;
        config.pollInterval = 0;
        config.retryLimit = 0;
        config.confirmTypes = new UserConfirm.Type[]{
                UserConfirm.Type.RewardRegister,
                UserConfirm.Type.RewardMission,
                UserConfirm.Type.NewNotice};
        config.missionTypes = new UserMission.Type[]{
                UserMission.Type.Register,
                UserMission.Type.Feedback,
                UserMission.Type.BeInvited,
                UserMission.Type.Invite,
                UserMission.Type.Signin};
        // Double-checked under the class lock, so SdkContext is created at most once; if an
        // instance already exists, the config built above is not used.
        if (SdkContext.instance == null) {
            synchronized (SdkContext.class) {
                if (SdkContext.instance == null) {
                    SdkContext.instance = new SdkContext(this, config);
                }
            }
        }

        Sdk sdk = Sdk.instance;

        // key/value pairs of trace arguments are encoded as a JSON object
        Object[] traceArgs = new Object[0];
        String traceAttributes = null;
        // Arguments are read as key/value pairs, with keys at even indexes; a non-String key, a
        // null value or a trailing key with no value is dropped, so {"a", 1, "b"} gives {"a":1}.
        if (traceArgs.length != 0) {
            try {
                JSONObject object = new JSONObject();
                for (int i = 0; i < traceArgs.length; i += 2) {
                    Object key = traceArgs[i];
                    Object value = i + 1 < traceArgs.length ? traceArgs[i + 1] : null;
                    if (key instanceof String && value != null) {
                        object.put((String) key, value);
                    }
                }
                traceAttributes = object.toString();
            } catch (JSONException e) {
                // A JSON failure only drops the attributes; the trace below still starts, with
                // null.
                traceAttributes = null;
            }
        }
        sdk.startNamedPerfTrace(sdk.engineHandle, "StartUp", "StartUp", traceAttributes);

        // Performance collection and the Firebase logger are enabled only when one of these two
        // packages is installed; otherwise sdk.loggers is left as it was.
        if (sdk.isPackageInstalled("com.android.vending") || sdk.isPackageInstalled("com.android.chrome")) {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
            ExternalLogger logger = new ExternalLogger(sdk,
                    "firebase",
                    new FirebaseEventLogger(false, this),
                    new FirebaseUserIdSetter(false, this),
                    new FirebaseUserPropertySetter(false, this),
                    new FirebaseHttpMetricStarter(false),
                    new FirebaseHttpMetricStopper(false),
                    new FirebaseTraceStarter(false),
                    new FirebaseTraceStopper(false));
            sdk.loggers.add(logger);
        }

        // None of these objects is stored here; each one only gets sdk (and most get this
        // application) through its constructor.
        new TestNetPlugin(sdk, true);
        new NotificationMgr(this, sdk);
        new RemoteConfigSource(this, sdk, true, "prod", null, 16);
        new GoogleLoginPlugin(this, sdk, true, getString(R.string.google_client_id));
        new FacebookLoginPlugin(this, sdk, true);
        // Called only after every plugin above has been constructed with sdk.
        sdk.enableEngine(sdk.engineHandle);

        Network network = sdk.network;
        network.updateMedia(network.getMediaInfo());

        // initialize locale from engine prefs, falling back to the system locale
        String selectLanguage = sdk.getSelectLanguage(sdk.engineHandle);
        Locale locale = null;
        if (selectLanguage != null) {
            // The limit of -1 keeps trailing empty parts: "en_US" gives Locale("en","US"), "en"
            // gives Locale("en"), "en_" gives Locale("en",""), and "a_b_c" has three parts, so it
            // falls back to the system locale.
            String[] split = selectLanguage.split("_", -1);
            if (split.length == 2) {
                locale = new Locale(split[0], split[1]);
            } else if (split.length == 1) {
                locale = new Locale(split[0]);
            }
        }
        if (locale == null) {
            // Configuration.locale is the configuration's primary locale, used when no stored
            // selection parses.
            locale = sdk.context.getResources().getConfiguration().locale;
        }
        sdk.locale = locale;
        // Always sent as "language_country", so a locale without a country is sent as, for
        // example, "en_".
        sdk.setEffectLanguage(sdk.engineHandle, locale.getLanguage() + "_" + locale.getCountry());

        // Only below API 24 does the locale get applied to sdk.context here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            sdk.applyLocale(sdk.context);
        }

        Context context = sdk.context;
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A subscription is looked up only when the SIM is ready; any other SIM state leaves
        // useSubId at -1.
        boolean useSlot = tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        int useSubId;
        if (useSlot) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                useSubId = SubscriptionManager.getDefaultDataSubscriptionId();
            } else {
                // hidden API before N
                try {
                    // Before API 24 the default data subscription is read by reflection on a
                    // hidden method; any exception, including a missing method, gives -1.
                    Method getDefaultDataSubId = SubscriptionManager.class.getDeclaredMethod("getDefaultDataSubId");
                    getDefaultDataSubId.setAccessible(true);
                    useSubId = ((Number) getDefaultDataSubId.invoke(null)).intValue();
                } catch (Exception e) {
                    useSubId = -1;
                }
            }
        } else {
            useSubId = -1;
        }

        String imsi = null;
        // A negative id skips the lookup. API 22 and later use the int overload and older releases
        // the long overload; any reflection failure leaves the value null.
        if (useSubId >= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // hidden API: getSimOperator(int)
                try {
                    Method getSimOperator = TelephonyManager.class.getDeclaredMethod("getSimOperator", int.class);
                    getSimOperator.setAccessible(true);
                    imsi = (String) getSimOperator.invoke(tm, useSubId);
                } catch (Exception e) {
                    imsi = null;
                }
            } else {
                // hidden API: getSimOperator(long)
                try {
                    Method getSimOperator = TelephonyManager.class.getDeclaredMethod("getSimOperator", long.class);
                    getSimOperator.setAccessible(true);
                    imsi = (String) getSimOperator.invoke(tm, useSubId);
                } catch (Exception e) {
                    imsi = null;
                }
            }
        }

        // Receives null when the SIM is not ready, no subscription id was found, or the lookup
        // failed.
        sdk.setImsi(sdk.engineHandle, imsi);

        Env env = sdk.getActiveEnv();
        // The ad config is requested only when there is an active Env.
        if (env != null) {
            env.getAdConfig(env.engineHandle, env.envHandle);
        }

        FirebaseCrashlytics.getInstance().log("onCreateComplete");
    }

    /**
     * Pairs of key and Activity; nothing here prevents duplicate keys.
     */
    public List<Pair<String, Activity>> activities = new ArrayList<>();

    /**
     * Each tracked activity is asked to finish, and only then is the list emptied.
     */
    public final void finishActivities() {
        for (Pair<String, Activity> pair : activities) {
            pair.getSecond().finish();
        }
        activities.clear();
    }

    /**
     * Finds the tracked {@link Activity} registered under the given key.
     */
    public final Activity findActivity(String className) {
        // Returns the first pair whose key equals className, or null if none does; Objects.equals
        // means a null className matches a null key.
        for (Pair<String, Activity> pair : activities) {
            if (Objects.equals(pair.getFirst(), className)) {
                return pair.getSecond();
            }
        }
        return null;
    }
}
