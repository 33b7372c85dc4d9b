/*
 * Creates and owns the native engine for an Android app. The constructor gathers device and
 * package details, starts an Agent, creates the engine handle, and wraps the engine's user,
 * engine, app info, device info and environments in Java objects that share that handle. It also
 * registers itself as the static instance and arranges repeated engine ticks on the main looper.
 * Activity results pass through dispatchActivityResult to handlers bound to a context and to
 * one-shot callbacks stored under request codes from registerPendingResult. Server requests and
 * ads turn native handles into Java objects and drop a zero handle.
 */
package cc.evrofen.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.Settings;

import androidx.annotation.Keep;

import app.network.Named;
import app.network.Notifiable;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Sdk {
    /**
     * Set by the constructor to the most recently built Sdk, so a second construction replaces it.
     */
    public static Sdk instance;
    public final AppInfo appInfo;
    public Agent agent;
    public final boolean debug;
    public final DeviceInfo deviceInfo;
    public final Network network;
    public final Notifiable.Provider notificationFactory;
    public ArrayList<ExternalUser> externalUsers;
    public final ArrayList<ExternalLogger> loggers;
    /**
     * Engine handle from createEngine. It is passed to every native call here and to each wrapper
     * object built from it.
     */
    public long engineHandle;
    public final Handler mainHandler;
    public Engine engine;
    /**
     * One-shot callbacks keyed by request code. dispatchActivityResult removes an entry when it
     * runs it.
     */
    public final Map<Integer, PendingResult> pendingResults;
    public final DnsRetriever dnsRetriever;
    /**
     * Each handler is called for every result dispatched for its context and stays in the list
     * afterwards.
     */
    public final List<ResultHandler> resultHandlers;
    /**
     * Holds the last request code handed out by registerPendingResult.
     */
    public int requestCodeCounter;
    public User user;
    public final Context context;
    /**
     * Environment wrappers built once in the constructor. getActiveEnv searches them by handle.
     */
    public Env[] envs;
    public MessageQueue.IdleHandler idleHandler;
    public final List<Named> listeners;
    /**
     * Locale captured from the app resources at construction. applyLocale writes it into another
     * context's configuration.
     */
    public Locale locale;
    public Runnable tickTask;

    @NotNull
    public final Engine getEngineInstance() {
        // Throws NullPointerException while engine is null. The constructor assigns it right after
        // createEngine.
        Engine engine = this.engine;
        if (engine != null) {
            return engine;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public static final class HttpRequestCallback {
        @Keep
        public final void invoke(@NotNull Error error, @Nullable String response, @Nullable Object extra) {
            throw null;
        }
    }

    public static final class SvrRequestCallback {
        @Keep
        public final void invoke(@NotNull Error error, @Nullable Object response, @Nullable Object extra) {
            throw null;
        }
    }

    public final native long getEngine(long handle);

    public final native String getEffectLanguage(long handle);

    public final native boolean enableEngine(long handle);

    public final native long getEnvActive(long handle);

    public final native long[] getEnvs(long handle);

    public final native String getSelectLanguage(long handle);

    @NotNull
    public final User getUserInstance() {
        // Throws NullPointerException while user is null. The constructor assigns it right after
        // createEngine.
        User user = this.user;
        if (user != null) {
            return user;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final native void setImsi(long handle, String imsi);

    public final native void setEffectLanguage(long handle, String language);

    public final native void setEnvSelected(long handle, boolean selected);

    public final native void tickEngine(long handle);

    public final native long createAd(long handle, String name, int type);

    /**
     * The engine's ad for this place, of this view type; null when the engine makes none.
     */
    @Nullable
    public final Ad createAd(@NotNull Context context, @NotNull String place, @NotNull Ad.ViewType type) {
        // Ad.ViewType is sent by ordinal, so its declaration order has to match what the engine
        // expects.
        long ad = createAd(this.engineHandle, place, type.ordinal());
        return ad == 0L ? null : new Ad(this.engineHandle, ad, context);
    }

    public final native long svrRequest(long handle, int method, String path, String body);

    /**
     * Sends a request to the engine's server; the callback gets the finished operation
     * (fetchError / fetchResponse). A request the engine does not start gives no callback.
     */
    public final void request(@NotNull Method method, @NotNull String path, @Nullable String body, @Nullable Function1<? super Operation, Unit> callback) {
        // Method is sent by ordinal, so Post is sent as 1. A missing callback is replaced by one
        // that does nothing, so run always receives a function.
        long handle = svrRequest(this.engineHandle, method.ordinal(), path, body);
        if (handle != 0L) {
            new Operation(this.engineHandle, handle, true).run(callback != null ? callback : operation -> Unit.INSTANCE);
        }
    }

    /**
     * The android_id the engine was created with.
     */
    public final String getDeviceId() {
        return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public final void applyLocale(@NotNull Context context) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Writes the stored locale into that context's configuration and applies it with
        // updateConfiguration. Resources later read from that context then use the stored locale.
        config.locale = this.locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public final native void setMedia(long handle, int type, String key, String value);

    public final native long getUser(long handle);

    public final native void startNamedPerfTrace(long handle, String name, String traceName, String attributes);

    public final native void scheduleExternalTest(long handle, String name);

    public final native long createEngine(boolean debug, boolean flagA, boolean flagB, boolean flagC, boolean flagE, boolean flagD, boolean flagF, boolean flagG, int[] missionTypes, int[] confirmTypes, Object assets, String env, String controlPath, String filesDir, String appName, String channel, String packageName, String versionName, String androidId, String sdkVersion);

    public final void addListener(@NotNull Named named) {
        this.listeners.add(named);
    }

    @Nullable
    public final Env getActiveEnv() {
        // Linear search by handle that returns null when no wrapper matches the active handle. It
        // throws only if envs is null.
        long envActive = getEnvActive(this.engineHandle);
        Env[] envArr = this.envs;
        if (envArr != null) {
            for (Env env : envArr) {
                if (env.envHandle == envActive) {
                    return env;
                }
            }
            return null;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final boolean dispatchActivityResult(@NotNull Context context, int requestCode, int resultCode, @Nullable Intent intent) {
        // Every handler whose context equals the given one sees the result, whether or not a
        // pending callback also claims it.
        for (ResultHandler handler : this.resultHandlers) {
            if (Intrinsics.areEqual(handler.context, context)) {
                handler.callback.invoke(requestCode, resultCode, intent);
            }
        }
        // A pending callback fires only for the context it was registered with. For any other
        // context the entry stays in the map and the method returns false.
        PendingResult pendingResult = this.pendingResults.get(requestCode);
        if (pendingResult == null) {
            return false;
        }
        if (!Intrinsics.areEqual(pendingResult.context, context)) {
            return false;
        }
        // The entry is removed before the callback runs, so each registered code is answered at
        // most once.
        this.pendingResults.remove(Integer.valueOf(requestCode));
        pendingResult.callback.invoke(resultCode, intent);
        return true;
    }

    @NotNull
    public final EngineUseState getEngineUseState() {
        EngineUseState state;
        // When the user expects the engine enabled, only Established counts as Established and
        // any other client state as Opening.
        if (getUserInstance().isExpectEnable()) {
            EngineClient client = getEngineInstance().client;
            state = EngineClient.State.values()[client.getState(client.engineHandle, client.clientHandle)] != EngineClient.State.Established
                    ? EngineUseState.Opening : EngineUseState.Established;
        } else {
            EngineClient client = getEngineInstance().client;
            EngineClient.State clientState = EngineClient.State.values()[client.getState(client.engineHandle, client.clientHandle)];
            // Otherwise Unknown, Disable and Error count as Disable and any other as Closing.
            state = clientState != EngineClient.State.Unknown && clientState != EngineClient.State.Disable && clientState != EngineClient.State.Error ? EngineUseState.Closing : EngineUseState.Disable;
        }
        return state;
    }

    public final boolean isPackageInstalled(@NotNull String packageName) {
        ApplicationInfo info;
        PackageManager packageManager = this.context.getPackageManager();
        try {
            // NameNotFoundException means the package is absent and leads to false. Any
            // application info found counts as installed.
            info = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            info = null;
        }
        if (info != null) {
            return true;
        }
        return false;
    }

    @NotNull
    public final ExternalUser createExternalUser(@NotNull String name, @NotNull Function1<? super ExternalLoginCtx, Unit> loginCallback, @NotNull Function0<Unit> logoutCallback) {
        ExternalUser externalUser = new ExternalUser(this, name, loginCallback, logoutCallback);
        // The new user is kept in externalUsers as well as returned to the caller.
        this.externalUsers.add(externalUser);
        return externalUser;
    }

    @NotNull
    public final Monitor createMonitor(@NotNull Function1<? super Event, Unit> eventCallback) {
        // The monitor receives the engine handle directly, and no reference to it is kept here.
        return new Monitor(this.engineHandle, eventCallback);
    }

    public static final class PendingResult {
        public final Context context;
        public final Function2<Integer, Intent, Unit> callback;

        public PendingResult(Context context, Function2<? super Integer, ? super Intent, Unit> callback) {
            this.context = context;
            // The unchecked cast only narrows the declared generic type. The stored function
            // accepts supertypes of Integer and Intent, so invoking it with those types works.
            this.callback = (Function2<Integer, Intent, Unit>) callback;
        }
    }

    public static final class ResultHandler {
        public final Context context;
        public final Function3<Integer, Integer, Intent, Unit> callback;

        public ResultHandler(Context context, Function3<? super Integer, ? super Integer, ? super Intent, Unit> callback) {
            this.context = context;
            this.callback = (Function3<Integer, Integer, Intent, Unit>) callback;
        }
    }

    public final int registerPendingResult(@NotNull Context context, Function2<? super Integer, ? super Intent, Unit> callback) {
        // Pre-increment means that with the counter at 200 the first call stores and returns 201,
        // and the next returns 202. The int wraps to negative after Integer.MAX_VALUE.
        int requestCode = ++this.requestCodeCounter;
        this.pendingResults.put(requestCode, new PendingResult(context, callback));
        return this.requestCodeCounter;
    }

    public Sdk(Context context, Handler handler, SdkConfiguration configuration) {
        this.context = context;
        this.mainHandler = handler;
        // instance is published before the remaining fields are set, so anything reading
        // Sdk.instance during construction sees a partly built object.
        instance = this;
        this.debug = configuration.debug;
        this.notificationFactory = configuration.notificationHolderFactory;
        this.network = new Network(this);
        this.dnsRetriever = new DnsRetriever(this.context);
        this.dnsRetriever.install();
        // Construction fails with NullPointerException if the secure settings hold no android_id.
        String androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        PackageManager pkgManager = this.context.getPackageManager();
        String packageName = this.context.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = pkgManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException unused) {
            // If the app's own package cannot be found, construction aborts with a
            // RuntimeException that carries no message.
            throw new RuntimeException();
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        int labelRes = applicationInfo.labelRes;
        String label;
        // A label resource takes priority. Without one, the package manager's label is used, and
        // String.valueOf turns a null CharSequence into the text "null".
        if (labelRes != 0) {
            label = this.context.getResources().getString(labelRes);
        } else {
            label = String.valueOf(pkgManager.getApplicationLabel(applicationInfo));
        }
        // label can be null only from getString, and then applicationInfo.name is used. If that is
        // also null, the check below throws.
        String appName = label == null ? packageInfo.applicationInfo.name : label;
        String filesDir = this.context.getFilesDir().getAbsolutePath();
        // The cache directory plus "/control", for example "/data/.../cache/control", is given to
        // both the Agent and createEngine.
        String controlPath = this.context.getCacheDir().getAbsolutePath() + "/control";
        if (appName == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The Agent is built before the engine, from the same paths, names and version strings
        // that are later passed to createEngine.
        this.agent = new Agent(this, configuration.debug, controlPath, filesDir, "26.26.26.2:53", appName, configuration.channel, packageName, packageInfo.versionName, androidId, sdkVersion, true, configuration.pollInterval, configuration.retryLimit);
        // the engine receives the enum values as their ordinals
        UserMission.Type[] missionTypes = configuration.missionTypes;
        int[] missionOrdinals;
        if (missionTypes != null) {
            ArrayList<Integer> list = new ArrayList<>(missionTypes.length);
            for (UserMission.Type type : missionTypes) {
                list.add(Integer.valueOf(type.ordinal()));
            }
            // A null type array is passed on as null, while an empty one becomes an empty int
            // array.
            missionOrdinals = CollectionsKt.toIntArray(list);
        } else {
            missionOrdinals = null;
        }
        UserConfirm.Type[] confirmTypes = configuration.confirmTypes;
        int[] confirmOrdinals;
        if (confirmTypes != null) {
            ArrayList<Integer> list = new ArrayList<>(confirmTypes.length);
            for (UserConfirm.Type type : confirmTypes) {
                list.add(Integer.valueOf(type.ordinal()));
            }
            confirmOrdinals = CollectionsKt.toIntArray(list);
        } else {
            confirmOrdinals = null;
        }
        AssetManager assets = this.context.getAssets();
        // Argument order does not follow the field letters: featureFlagE goes before featureFlagD,
        // matching the native parameters flagE and flagD. The env string is "dev" when debug is
        // set and null otherwise.
        this.engineHandle = createEngine(configuration.debug, configuration.featureFlagA, configuration.featureFlagB, configuration.featureFlagC, configuration.featureFlagE, configuration.featureFlagD, configuration.featureFlagF, configuration.featureFlagG, missionOrdinals, confirmOrdinals, assets, configuration.debug ? "dev" : null, controlPath, filesDir, appName, configuration.channel, packageName, packageInfo.versionName, androidId, sdkVersion);
        // User and Engine are built from handles the engine returns, so both need engineHandle to
        // be set on the line before.
        this.user = new User(this, getUser(this.engineHandle));
        this.engine = new Engine(this.engineHandle, getEngine(this.engineHandle));
        this.appInfo = new AppInfo(this.engineHandle);
        this.deviceInfo = new DeviceInfo(this.engineHandle);
        // the engine is ticked whenever the main looper is idle and every 200 ms
        this.idleHandler = new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                Sdk sdk = Sdk.this;
                sdk.tickEngine(sdk.engineHandle);
                // Returning true keeps the idle handler installed for every later idle.
                return true;
            }
        };
        Looper looper = this.mainHandler.getLooper();
        looper.getQueue().addIdleHandler(this.idleHandler);
        this.tickTask = new Runnable() {
            @Override
            public void run() {
                Sdk sdk = Sdk.this;
                sdk.tickEngine(sdk.engineHandle);
                // The task reposts itself after each tick, so it keeps running for as long as the
                // handler's looper runs.
                Sdk.this.mainHandler.postDelayed(this, 200L);
            }
        };
        this.mainHandler.postDelayed(this.tickTask, 200L);
        this.loggers = new ArrayList<>();
        this.externalUsers = new ArrayList<>();
        this.listeners = new ArrayList<>();
        // One Env wrapper is made per native environment handle, in the order the engine returns
        // them.
        long[] envHandles = getEnvs(this.engineHandle);
        int length = envHandles.length;
        Env[] envArr = new Env[length];
        for (int index = 0; index < length; index++) {
            envArr[index] = new Env(this.engineHandle, envHandles[index]);
        }
        this.envs = envArr;
        Resources resources = this.context.getResources();
        this.locale = resources.getConfiguration().locale;
        this.resultHandlers = new ArrayList<>();
        // The first code returned by registerPendingResult is 201.
        this.requestCodeCounter = 200;
        this.pendingResults = new LinkedHashMap<>();
    }

    /**
     * Settings read by the Sdk constructor. Only debug, channel and notificationHolderFactory are
     * fixed at construction and take part in equals, hashCode and toString. The feature flags,
     * type arrays, pollInterval and retryLimit are mutable and play no part in them.
     */
    public static final class SdkConfiguration {
        public boolean featureFlagA;
        public boolean featureFlagB;
        public boolean featureFlagC;
        public boolean featureFlagD;
        public boolean featureFlagE;
        public boolean featureFlagF;
        public boolean featureFlagG;
        public final String channel;
        public final boolean debug;
        public UserConfirm.Type[] confirmTypes;
        public final Notifiable.Provider notificationHolderFactory;
        public int pollInterval;
        public int retryLimit;
        public UserMission.Type[] missionTypes;

        public SdkConfiguration(boolean debug, String channel, Notifiable.Provider notificationHolderFactory) {
            this.debug = debug;
            this.channel = channel;
            this.notificationHolderFactory = notificationHolderFactory;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof SdkConfiguration)) {
                return false;
            }
            SdkConfiguration rhsSdkConfiguration = (SdkConfiguration) obj;
            return this.debug == rhsSdkConfiguration.debug && Intrinsics.areEqual(this.channel, rhsSdkConfiguration.channel) && Intrinsics.areEqual(this.notificationHolderFactory, rhsSdkConfiguration.notificationHolderFactory);
        }

        @Override
        public int hashCode() {
            // Computes ((debug ? 1 : 0) * 31 + channelHash) * 31 + factoryHash, with 0 for a null
            // field. For example, debug true with both other fields null gives 961.
            int result = (this.debug ? 1 : 0) * 31;
            int hashCode = (result + (this.channel != null ? this.channel.hashCode() : 0)) * 31;
            return hashCode + (this.notificationHolderFactory != null ? this.notificationHolderFactory.hashCode() : 0);
        }

        @NotNull
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Configuration(debug=");
            sb.append(this.debug);
            sb.append(", channel=");
            sb.append(this.channel);
            sb.append(", notificationHolderFactory=");
            sb.append(this.notificationHolderFactory);
            sb.append(")");
            return sb.toString();
        }
    }

    public enum CustomAttrExpire {
        None,
        Day
    }

    public enum EngineUseState {
        Disable,
        Opening,
        Established,
        Closing
    }

    /**
     * Sent to svrRequest by ordinal, so Get is 0 and Patch is 4. Reordering the constants changes
     * the request sent.
     */
    public enum Method {
        Get,
        Post,
        Put,
        Delete,
        Patch
    }
}
