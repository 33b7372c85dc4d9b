/*
 * Outside code: stand-in for the native library libsfox_sdk_android (the engine the SDK
 * cc.evrofen.sdk wraps). One small in-memory engine: handles, monitors and events, operations,
 * commands and subscriptions, envs, languages, plugins (loggers, external users, test types, DNS),
 * the user session, the VPN client (VpnClient) and plain ads. Its servers are SfoxServer, its
 * input the data file (EngineData). The Shadow* classes bind the SDK's natives to it under Robolectric.
 *
 * Everything that calls into Java (monitor events, operation callbacks, command and subscription
 * callbacks, plugin and Agent callbacks) is queued and runs from tickEngine, never inside the
 * native call that caused it: a job queued during a tick runs on the next one.
 */
package stubs.engine;

import android.os.SystemClock;
import android.widget.TextView;

import cc.evrofen.sdk.Ad;
import cc.evrofen.sdk.AdResource;
import cc.evrofen.sdk.DnsRetriever;
import cc.evrofen.sdk.Engine;
import cc.evrofen.sdk.Error;
import cc.evrofen.sdk.Event;
import cc.evrofen.sdk.ExternalLoginCtx;
import cc.evrofen.sdk.ExternalLogger;
import cc.evrofen.sdk.ExternalUser;
import cc.evrofen.sdk.Monitor;
import cc.evrofen.sdk.Network;
import cc.evrofen.sdk.Operation;
import cc.evrofen.sdk.Sdk;
import cc.evrofen.sdk.TestCase;
import cc.evrofen.sdk.TestType;
import cc.evrofen.sdk.UpgradeInfo;
import cc.evrofen.sdk.User;
import cc.evrofen.sdk.UserConfirm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

final class SfoxEngine implements SfoxServer.Listener {
    // ---- engines by handle; the agent and DNS retriever are created before their engine

    private static final Map<Long, SfoxEngine> ENGINES = new HashMap<>();
    private static long lastHandle = 0x5F000000L;
    static final Map<Long, Object> AGENTS = new HashMap<>();
    static Object pendingAgent;
    static DnsRetriever pendingDns;
    static SfoxEngine latest;

    static long newHandle() {
        return ++lastHandle;
    }

    static SfoxEngine of(long eng) {
        return ENGINES.get(eng);
    }

    /** The engine the agent with this handle was created for (agents come first, see Sdk's constructor). */
    static SfoxEngine ofAgent(long agentHandle) {
        Object a = AGENTS.get(agentHandle);
        for (SfoxEngine e : ENGINES.values()) if (a != null && e.agent == a) return e;
        return null;
    }

    static void resetAll() {
        ENGINES.clear();
        AGENTS.clear();
        pendingAgent = null;
        pendingDns = null;
        latest = null;
    }

    // ---- identity and configuration

    final long eng = newHandle(), userH = newHandle(), engineH = newHandle(), clientH = newHandle(), shareH = newHandle();
    final SfoxServer server = SfoxServer.get();
    final EngineData data = server.data;
    final boolean debug;
    final Set<Integer> missionTypes, confirmTypes; // null = all
    final String packageName, versionName, deviceId, appName, channel;
    final Object agent; // cc.evrofen.sdk.Agent (Kotlin internal)
    final DnsRetriever dns;
    final long[] envHandles;
    final Map<Long, Integer> devices = new LinkedHashMap<>(); // handle -> index in data.devices
    final Map<Integer, int[]> pings = new HashMap<>();        // device id -> {PingState ordinal, value}
    final Map<Long, Map<String, String>> envValues = new HashMap<>();
    int activeEnv;
    boolean enabled;
    String effectLanguage, imsi;
    int media = -1, quality = -1; // Network.Media ordinal; -1 = never reported
    String selection = "AutoMode";

    // ---- session
    SfoxServer.Account account;
    int loginState; // User.LoginState ordinal
    String loginVia; // external source the user logged in through
    final VpnClient client = new VpnClient(this);

    // ---- queues and Java objects kept
    private final ArrayDeque<Runnable> jobs = new ArrayDeque<>();
    /** Work handed in from another thread (the older engine's thread, ShadowEngineConnection): run at the next tick. */
    final java.util.concurrent.ConcurrentLinkedQueue<Runnable> fromThreads = new java.util.concurrent.ConcurrentLinkedQueue<>();
    /** Run after each step of the VPN client (the older engine's notices). */
    final List<java.util.function.LongConsumer> afterStep = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The device side the VPN client asks for its tunnel; null: the SDK's Agent. */
    DeviceSide deviceSide;

    interface DeviceSide {
        void askDeviceEnable();

        void askDeviceDisable();
    }
    long ticks;
    final Map<Long, Mon> monitors = new LinkedHashMap<>();
    final Map<Long, Op> ops = new LinkedHashMap<>();
    final Map<Long, Sub> subs = new LinkedHashMap<>();
    final List<ExternalLogger> loggers = new ArrayList<>();
    final List<String> loggerCalls = new ArrayList<>();
    final Map<String, Ext> externals = new LinkedHashMap<>();
    final Map<String, TestType> testTypes = new LinkedHashMap<>();
    final Map<Long, String> testCases = new HashMap<>();
    final List<String> testResults = new ArrayList<>();
    private final List<String[]> traces = new ArrayList<>();
    final Map<Long, AdSlot> ads = new LinkedHashMap<>();

    static final class Mon {
        final Monitor.Callback cb;
        final Set<Integer> types = new HashSet<>();

        Mon(Monitor.Callback cb) {
            this.cb = cb;
        }
    }

    static final class Sub {
        String topic;
        Engine.SubCallback cb;
        long interval, next, born, lastAt, lastSend, lastRecv;
    }

    static final class Ext {
        final long h = newHandle();
        final ExternalUser user;
        Op pending;
        boolean bind;
        int logouts;

        Ext(ExternalUser user) {
            this.user = user;
        }
    }

    static final class AdSlot {
        final String place;
        Ad ad;
        Ad.Callback onLoaded, onComplete;
        AdResource resource;

        AdSlot(String place) {
            this.place = place;
        }
    }

    final class Op {
        final long h = newHandle();
        final String api;
        final Consumer<Op> work;
        Operation.Callback cb;
        int timeoutS;
        boolean started, done, notified;
        long startedAt;
        Error error;
        Object response;
        final List<Object[]> perf = new ArrayList<>();

        Op(String api, Consumer<Op> work) {
            this.api = api;
            this.work = work;
        }

        void finish(Error e, Object r) {
            if (done) return;
            done = true;
            error = e;
            response = r;
            later(() -> {
                if (notified || ops.get(h) != this) return;
                notified = true;
                for (Object[] p : perf) {
                    ((ExternalLogger) p[0]).perfHttpCommit(p[1], error, error == null ? 200 : 400);
                    loggerCalls.add("perfHttpCommit " + api + " " + (error == null ? 200 : 400));
                }
                cb.invoke();
            });
        }
    }

    SfoxEngine(boolean debug, int[] missions, int[] confirms, String env, String appName, String channel,
               String packageName, String versionName, String deviceId) {
        this.debug = debug;
        this.missionTypes = set(missions);
        this.confirmTypes = set(confirms);
        this.appName = appName;
        this.channel = channel;
        this.packageName = packageName;
        this.versionName = versionName;
        this.deviceId = deviceId;
        this.agent = pendingAgent;
        this.dns = pendingDns;
        pendingAgent = null;
        pendingDns = null;
        envHandles = new long[data.envs.size()];
        for (int i = 0; i < envHandles.length; i++) {
            envHandles[i] = newHandle();
            envValues.put(envHandles[i], new HashMap<>());
            EngineData.Env e = data.envs.get(i);
            if (env != null ? e.name.equals(env) : e.active) activeEnv = i;
        }
        for (int i = 0; i < data.devices.size(); i++) devices.put(newHandle(), i);
        effectLanguage = data.effectLanguage;
        server.listener = this;
        ENGINES.put(eng, this);
        latest = this;
    }

    private static Set<Integer> set(int[] a) {
        if (a == null) return null;
        Set<Integer> s = new HashSet<>();
        for (int i : a) s.add(i);
        return s;
    }

    static boolean allows(Set<Integer> s, int type) {
        return s == null || s.contains(type);
    }

    // ---- the tick

    void later(Runnable job) {
        jobs.add(job);
    }

    void tick() {
        if (!enabled) return;
        ticks++;
        for (int n = jobs.size(); n > 0 && !jobs.isEmpty(); n--) jobs.poll().run();
        for (Runnable r; (r = fromThreads.poll()) != null; ) r.run();
        long now = SystemClock.uptimeMillis();
        for (Op op : new ArrayList<>(ops.values())) {
            if (op.started && !op.done && op.timeoutS > 0 && now - op.startedAt > op.timeoutS * 1000L) {
                abandonExternal(op);
                op.finish(error(Error.Source.Local, Error.LocalError.Timeout.ordinal(), op.api), null);
            }
        }
        client.step(now);
        for (java.util.function.LongConsumer h : afterStep) h.accept(now);
        for (Sub s : new ArrayList<>(subs.values())) {
            if (s.born >= ticks || now < s.next || !subs.containsValue(s)) continue;
            s.cb.invoke(s.topic, client.statistics(s, now));
            s.next = now + Math.max(1, s.interval);
        }
    }

    /** True while something is queued or in progress (for tests driving the looper). */
    boolean busy() {
        if (!jobs.isEmpty() || !fromThreads.isEmpty() || client.busy()) return true;
        for (Op op : ops.values()) if (op.started && !op.notified && !(op.timeoutS == 0 && isExternalWait(op))) return true;
        return false;
    }

    private boolean isExternalWait(Op op) {
        for (Ext x : externals.values()) if (x.pending == op) return true;
        return false;
    }

    static Error error(Error.Source source, int ordinal, String addition) {
        return new Error(source.ordinal(), ordinal + 1, addition);
    }

    // ---- events

    void emit(Event.Type type, Object payload) {
        int ordinal = type.ordinal();
        later(() -> {
            for (Map.Entry<Long, Mon> m : new ArrayList<>(monitors.entrySet())) {
                if (monitors.get(m.getKey()) == m.getValue() && m.getValue().types.contains(ordinal))
                    m.getValue().cb.invoke(new Event(ordinal, payload));
            }
        });
    }

    private boolean mine(SfoxServer.Account a) {
        return a != null && a == account;
    }

    @Override
    public void argsUpdated(SfoxServer.Account a) {
        if (mine(a)) emit(Event.Type.UserArgsUpdated, null);
    }

    @Override
    public void missionUpdated(SfoxServer.Account a, int missionType) {
        if (mine(a) && allows(missionTypes, missionType))
            emit(Event.Type.UserMissionUpdated, new Event.UserMissionUpdated(missionType));
    }

    @Override
    public void confirmCreated(SfoxServer.Account a, UserConfirm c) {
        if (mine(a) && allows(confirmTypes, c.getType().ordinal())) emit(Event.Type.UserConfirmCreated, null);
    }

    @Override
    public void confirmRemoved(SfoxServer.Account a, int id) {
        if (mine(a)) emit(Event.Type.UserConfirmRemoved, new Event.UserConfirmRemoved(id));
    }

    @Override
    public void noticeUpdated(SfoxServer.Account a, int id, int type) {
        if (mine(a)) emit(Event.Type.UserNoticeUpdated, new Event.UserNoticeUpdated(id, cc.evrofen.sdk.UserNotice.Type.values()[type]));
    }

    // ---- operations

    long op(String api, Consumer<Op> work) {
        Op op = new Op(api, work);
        ops.put(op.h, op);
        return op.h;
    }

    /** An operation answered by the servers: fn runs on a tick after start. */
    long serverOp(String api, Supplier<SfoxServer.Result> fn, Consumer<SfoxServer.Result> after) {
        return op(api, op -> {
            perfBegin(op);
            SfoxServer.Result r = upgradeForced();
            if (r == null) r = fn.get();
            if (after != null) after.accept(r);
            op.finish(r.error, r.response);
        });
    }

    void start(long h, Operation.Callback cb) {
        Op op = ops.get(h);
        if (op == null || op.started) return;
        op.cb = cb;
        op.started = true;
        op.startedAt = SystemClock.uptimeMillis();
        later(() -> {
            if (ops.get(h) == op) op.work.accept(op);
        });
    }

    void destroyOp(long h) {
        Op op = ops.remove(h);
        if (op != null) abandonExternal(op);
    }

    /** An external login nobody waits for any more: the plugin's answer is dropped. */
    private void abandonExternal(Op op) {
        for (Ext x : externals.values()) {
            if (x.pending != op) continue;
            x.pending = null;
            if (!x.bind) setLoginState(account != null ? User.LoginState.Success.ordinal() : User.LoginState.Fail.ordinal());
        }
    }

    private void perfBegin(Op op) {
        EngineData.Env env = data.envs.get(activeEnv);
        for (ExternalLogger l : loggers) {
            Object ctx = l.perfHttpBegin(env.resourceUrl + "/api/" + op.api, Sdk.Method.Post.ordinal());
            loggerCalls.add("perfHttpBegin " + op.api);
            if (ctx != null) op.perf.add(new Object[]{l, ctx});
        }
    }

    /** A Force upgrade of the active env for a newer version than the app's stops every request. */
    private SfoxServer.Result upgradeForced() {
        UpgradeInfo u = data.envs.get(activeEnv).upgrade;
        if (u == null || u.policy != UpgradeInfo.Policy.Force || compareVersions(versionName, u.versionName) >= 0) return null;
        return SfoxServer.fail(Error.LocalError.ForceUpgrade, u.versionName);
    }

    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("[.-]"), y = b.split("[.-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? x[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(x[i].replaceAll("\\D", "")) : 0;
            int q = i < y.length ? y[i].replaceAll("\\D", "").isEmpty() ? 0 : Integer.parseInt(y[i].replaceAll("\\D", "")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** The servers hand out new env args (another data file's envs): each env of that name takes its upgrade info. */
    void updateEnvs(EngineData from) {
        for (EngineData.Env e : data.envs)
            for (EngineData.Env f : from.envs) if (f.name.equals(e.name)) e.upgrade = f.upgrade;
        emit(Event.Type.EnvArgsUpdated, null);
    }

    // ---- session

    void setLoginState(int to) {
        int from = loginState;
        if (from == to) return;
        loginState = to;
        emit(Event.Type.UserLoginStateUpdated, new Event.UserLoginStateUpdated(User.LoginState.values()[from], User.LoginState.values()[to]));
    }

    /** A login operation: Processing while it runs, then Success (new session) or back/Fail. */
    long loginOp(String api, Supplier<SfoxServer.Result> fn, String via) {
        return op(api, op -> {
            perfBegin(op);
            setLoginState(User.LoginState.Processing.ordinal());
            SfoxServer.Result r = upgradeForced();
            if (r == null) r = fn.get();
            endLogin(op, r, via);
        });
    }

    void endLogin(Op op, SfoxServer.Result r, String via) {
        if (r.error == null) {
            if (allows(confirmTypes, UserConfirm.Type.NewNotice.ordinal())) server.noticeConfirms(r.account);
            account = r.account;
            loginVia = via;
            setLoginState(User.LoginState.Success.ordinal());
            emit(Event.Type.UserArgsUpdated, null);
            for (UserConfirm c : account.confirms) {
                if (allows(confirmTypes, c.getType().ordinal())) {
                    emit(Event.Type.UserConfirmCreated, null);
                    break;
                }
            }
            report("login", "method", User.LoginType.values()[account.loginType].name());
            reportUser(account.id);
        } else {
            setLoginState(account != null ? User.LoginState.Success.ordinal() : User.LoginState.Fail.ordinal());
        }
        op.finish(r.error, r.response);
    }

    void logout() {
        if (account == null) return;
        String via = loginVia;
        account = null;
        loginVia = null;
        client.onLogout();
        setLoginState(User.LoginState.Init.ordinal());
        emit(Event.Type.UserArgsUpdated, null);
        Ext x = via == null ? null : externals.get(via);
        if (x != null) later(() -> x.user.logout());
        report("logout", "method", via == null ? "local" : via);
    }

    /** External login and bind: the plugin's login() is called on a tick; its report ends the op. */
    long externalOp(String source, boolean bind, ExternalLoginCtx ctx) {
        return op(bind ? "user/bind-external" : "user/login-external", op -> {
            Ext x = externals.get(source);
            if (x == null) {
                op.finish(error(Error.Source.ExternalUserLogin, Error.ExternalUserLoginError.NotSupport.ordinal(), source), null);
                return;
            }
            if (x.pending != null) x.pending.finish(error(Error.Source.ExternalUserLogin, Error.ExternalUserLoginError.Canceled.ordinal(), null), null);
            x.pending = op;
            x.bind = bind;
            if (!bind) setLoginState(User.LoginState.Processing.ordinal());
            x.user.login(ctx);
        });
    }

    void externalAnswer(long h, String id, Map<String, String> extra, Error err) {
        for (Map.Entry<String, Ext> e : externals.entrySet()) {
            Ext x = e.getValue();
            if (x.h != h || x.pending == null) continue;
            Op op = x.pending;
            boolean bind = x.bind;
            x.pending = null;
            String source = e.getKey();
            later(() -> {
                if (ops.get(op.h) != op) return;
                perfBegin(op);
                SfoxServer.Result r = err != null ? new SfoxServer.Result(err, null, null)
                        : bind ? server.bindExternal(account, source, id, extra) : server.loginExternal(source, id, extra);
                if (bind) {
                    if (r.error == null && mine(r.account)) loginVia = source;
                    op.finish(r.error, r.response);
                } else endLogin(op, r, source);
            });
        }
    }

    // ---- loggers, traces, tests

    void report(String event, String key, String value) {
        later(() -> {
            for (ExternalLogger l : loggers) {
                JSONObject extra = new JSONObject();
                try {
                    extra.put(key, value);
                } catch (JSONException ignored) {
                }
                l.logEvent(event, extra);
                loggerCalls.add("logEvent " + event);
            }
        });
    }

    private void reportUser(String id) {
        later(() -> {
            for (ExternalLogger l : loggers) {
                l.setUserId(id);
                l.setUserProperty("vip_level", account == null ? "0" : String.valueOf(server.vip(account)));
                loggerCalls.add("setUserId " + id);
            }
        });
    }

    void addTrace(String name, String traceName, String attributes) {
        traces.add(new String[]{name, traceName, attributes, String.valueOf(SystemClock.uptimeMillis())});
        if (enabled) flushTraces();
    }

    /** Named traces go to the loggers once the engine is enabled: begun, then committed with their duration. */
    void flushTraces() {
        List<String[]> todo = new ArrayList<>(traces);
        traces.clear();
        later(() -> {
            for (String[] t : todo) {
                for (ExternalLogger l : loggers) {
                    JSONObject attrs = null, done = new JSONObject();
                    try {
                        attrs = t[2] == null ? new JSONObject() : new JSONObject(t[2]);
                        done.put("name", t[0]).put("duration_ms", SystemClock.uptimeMillis() - Long.parseLong(t[3]));
                    } catch (JSONException ignored) {
                    }
                    Object ctx = l.perfTraceBegin(t[1] != null ? t[1] : t[0], attrs);
                    loggerCalls.add("perfTraceBegin " + t[0]);
                    if (ctx != null) {
                        l.perfTraceCommit(ctx, done);
                        loggerCalls.add("perfTraceCommit " + t[0]);
                    }
                }
            }
        });
    }

    void enable() {
        if (enabled) return;
        enabled = true;
        client.enabled();
        flushTraces();
    }

    /** Tasks: [{"type": "Ping", "args": {...}}, ...] or {"tasks": [...]}; each becomes a case of its TestType. */
    void scheduleTests(String json) {
        later(() -> {
            JSONArray tasks;
            try {
                String s = json == null ? "[]" : json.trim();
                tasks = s.startsWith("[") ? new JSONArray(s) : new JSONObject(s).getJSONArray("tasks");
            } catch (JSONException e) {
                testResults.add("error: tasks are not JSON: " + e.getMessage());
                return;
            }
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.optJSONObject(i);
                String type = task == null ? null : task.optString("type", null);
                TestType t = type == null ? null : testTypes.get(type);
                if (t == null) {
                    testResults.add("skipped: no test type " + type);
                    continue;
                }
                try {
                    JSONObject args = task.optJSONObject("args");
                    Object c = t.createCase(args == null ? new JSONObject() : args);
                    long h = newHandle();
                    testCases.put(h, type);
                    t.execCase(new TestCase(eng, h), c);
                } catch (Exception e) { // a Kotlin plugin throws checked exceptions too (JSONException)
                    testResults.add("error: " + type + ": " + e);
                }
            }
        });
    }

    void testSuccess(long h, String json) {
        String type = testCases.remove(h);
        if (type == null) return;
        testResults.add(type + ": " + json);
        report("external_test", "type", type);
    }

    // ---- network media and selection

    void setMedia(int mediaOrdinal, String key, String value) {
        if ("quality".equals(key) && value != null && value.matches("\\d+")) quality = Integer.parseInt(value);
        int from = media;
        media = mediaOrdinal;
        if (from != mediaOrdinal) {
            Network.Media[] m = Network.Media.values();
            emit(Event.Type.NetworkMediaUpdated, new Event.NetworkMediaUpdated(m[from < 0 ? 0 : from], m[mediaOrdinal]));
        }
    }

    EngineData.Device device(long h) {
        Integer i = devices.get(h);
        return i == null ? null : data.devices.get(i);
    }

    long deviceHandle(int id) {
        for (Map.Entry<Long, Integer> e : devices.entrySet()) if (data.devices.get(e.getValue()).id == id) return e.getKey();
        return 0L;
    }

    boolean validSelection(String s) {
        if ("AutoMode".equals(s)) return true;
        if (s == null) return false;
        if (s.startsWith("virtual-device:")) {
            try {
                return deviceHandle(Integer.parseInt(s.substring(15))) != 0L;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        for (EngineData.Country c : data.countries) if (c.code.equals(s)) return true;
        return false;
    }

    void setSelection(String s) {
        if (!validSelection(s) || s.equals(selection)) return;
        selection = s;
        client.selectionChanged();
        emit(Event.Type.UserSelectionCounryUpdated, null);
    }

    /** The device the selection stands for that this user may use: highest priority first. */
    EngineData.Device pick() {
        int vip = account == null ? 0 : server.vip(account);
        EngineData.Device best = null;
        for (EngineData.Device d : data.devices) {
            boolean match = "AutoMode".equals(selection) || selection.equals(d.country)
                    || selection.equals("virtual-device:" + d.id);
            if (match && EngineData.meets(d.vip, vip) && (best == null || d.priority > best.priority)) best = d;
        }
        return best;
    }

    void startPing(long h, boolean on) {
        EngineData.Device d = device(h);
        if (d == null || !on) return;
        pings.put(d.id, new int[]{1, 0});
        later(() -> {
            int[] p = d.ping == null ? new int[]{3, 0} : new int[]{2, d.ping};
            pings.put(d.id, p);
            emit(Event.Type.UserSelectionDevicePingUpdated, new Event.UserSelectionDevicePingUpdated(d.name,
                    new cc.evrofen.sdk.PingState(cc.evrofen.sdk.PingState.State.values()[p[0]], p[1])));
        });
    }

    // ---- ads: plain, no ad network and nothing fetched; the active env's ad config gives the ads

    long createAd(String place) {
        long h = newHandle();
        ads.put(h, new AdSlot(place));
        return h;
    }

    /**
     * On the next tick a place that the ad config gives a text gets a resource, a view showing that
     * text (onLoaded); a place it gives none completes with nothing to show (onComplete).
     */
    void showAd(long h) {
        AdSlot a = ads.get(h);
        if (a == null) return;
        later(() -> {
            if (ads.get(h) != a) return;
            String text = adText(a.place);
            if (text == null) {
                if (a.onComplete != null) a.onComplete.invoke();
                return;
            }
            TextView view = new TextView(a.ad.getContext());
            view.setText(text);
            a.resource = new AdResource(view);
            if (a.onLoaded != null) a.onLoaded.invoke();
        });
    }

    /** The ad config (Env.setAdConfig) is {"<place>": "<text>", ...}; anything else gives the place no ad. */
    private String adText(String place) {
        String config = envHandles.length == 0 ? null : envValues.get(envHandles[activeEnv]).get("adConfig");
        if (config == null) return null;
        try {
            Object v = new JSONObject(config).opt(place);
            return v instanceof String ? (String) v : null;
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- commands and state

    void executeCmd(String cmd, String params, Engine.CmdCallback cb) {
        later(() -> {
            if ("query-state".equals(cmd)) cb.invoke(null, state());
            else cb.invoke(error(Error.Source.Engine, Error.EngineError.ReqParaments.ordinal(), "unknown command " + cmd), null);
        });
    }

    JSONObject state() {
        JSONObject o = new JSONObject();
        try {
            EngineData.Env env = data.envs.get(activeEnv);
            o.put("engine", new JSONObject().put("enabled", enabled).put("env", env.name).put("resourceUrl", env.resourceUrl)
                    .put("language", effectLanguage).put("imsi", imsi).put("media", media).put("quality", quality)
                    .put("app", appName).put("version", versionName).put("channel", channel).put("debug", debug));
            JSONObject user = new JSONObject().put("loginState", User.LoginState.values()[loginState].name());
            if (account != null) {
                user.put("id", account.id).put("loginType", User.LoginType.values()[account.loginType].name())
                        .put("loginId", account.loginId).put("vipLevel", server.vip(account))
                        .put("nu", account.nu).put("sfox", account.sfox).put("confirms", account.confirms.size());
            }
            o.put("user", user);
            o.put("client", client.state().put("selection", selection));
            o.put("monitors", monitors.size()).put("operations", ops.size()).put("subscriptions", subs.size());
        } catch (JSONException ignored) {
        }
        return o;
    }
}
