/*
 * Outside code: stand-in for the older native library libsfox_consol, whose natives
 * com.github.ss.EngineConnection declares. It runs on the one in-memory engine (SfoxEngine, the
 * stand-in for libsfox_sdk_android), where its commands mean the same: "enable" sets the VPN
 * client's expectation (and the selection), "update-selection" changes the selection,
 * "query-state" answers the engine's state with the older status codes. The engine's loop is its
 * tick: runEngine only holds the engine thread until the engine is gone, tickRunnable has the
 * next tick run EngineConnection.scheduleRunnable. The VPN client asks this connection's Java
 * side for the device (startDeviceEnable/startDeviceDisable) and learns the answer from
 * setDeviceEnableComplete (its retcode is the tunnel's fd) / setDeviceDisableComplete.
 * Subscriptions: "state.client" ({"status", "error-code", "error-message"} on each change) and
 * "statistics.client" (as the SDK's, once a second); the share's "state.share" and
 * "statistics.share". "enable" with "share" starts or stops sharing: starting, connecting, then
 * sharing once a user is logged in on a network (else an error), stopped. Server requests are answered by SfoxServer.
 * Older status codes: 2 connected, 3 connecting, 4 disconnected, 5 disconnecting, 99 error.
 */
package stubs.engine;

import cc.evrofen.sdk.EngineClient;

import com.github.ss.EngineConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(className = "com.github.ss.EngineConnection", isInAndroidSdk = false)
public class ShadowEngineConnection implements SfoxEngine.DeviceSide {
    /** Connections made whose engine thread has not reached runEngine yet (see ShadowSsDnsRetriever). */
    static final AtomicInteger starting = new AtomicInteger();
    private static final List<ShadowEngineConnection> ALL = new CopyOnWriteArrayList<>();
    private static int lastSerial;

    @RealObject
    private EngineConnection real;
    private volatile SfoxEngine e;
    private volatile boolean stopped;
    private final Map<Integer, Object[]> monitors = new ConcurrentHashMap<>(); // serial -> {path, Monitor}
    private int lastStatus = -1, lastError = -1;
    /** The share (older codes: 2 starting, 3 connecting, 4 sharing, 6 stopped, 99 error); 0: never started. */
    private int share, lastShare;
    private long shareSent, shareRecv;
    /** The last "statistics.client" sample, as the engine keeps one for each subscription. */
    private final SfoxEngine.Sub stats = new SfoxEngine.Sub();

    /**
     * Ends every engine thread (StandIn.reset): their engines are gone. The app's side of the
     * older engine (ServiceContext, the connection's config and state, the traffic figures) is
     * static and forgotten with them, as a new process would start.
     */
    static void reset() {
        for (ShadowEngineConnection c : ALL) {
            synchronized (c) {
                c.stopped = true;
                c.notifyAll();
            }
        }
        ALL.clear();
        starting.set(0);
        try {
            com.github.ss.ConnectConfig config = newInstance(com.github.ss.ConnectConfig.class);
            setStatic(com.github.ss.ConnectConfig.class, "GLOBAL", config);
            setStatic(com.github.ss.ServiceContext.class, "config", config);
            setStatic(com.github.ss.ServiceContext.class, "instance", null);
            setStatic(com.github.ss.ShadowsocksConnection.class, "traffic", null);
            setStatic(com.github.ss.ShadowsocksConnection.class, "watched", null);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static <T> T newInstance(Class<T> type) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** True while a share is on its way (StandIn.settle lets the engine run on). */
    static boolean busy() {
        for (ShadowEngineConnection c : ALL) if (c.share == 2 || c.share == 3 || c.share != c.lastShare) return true;
        return false;
    }

    /** Waits (at most 5 s) until every connection made has its engine running. */
    static void awaitStarted() {
        for (int i = 0; i < 500 && starting.get() > 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Implementation
    public int createEngine(boolean debug, Object assets, String cachePath, String filesPath, String dnsDummy,
                            String osName, String channelId, String pkgName, String versionName, String installerId,
                            String osVersion, String engconfigJson) {
        SfoxEngine en = SfoxEngine.latest;
        if (en == null) return -1;
        e = en;
        en.afterStep.add(this::afterStep);
        ALL.add(this);
        return 0;
    }

    @Implementation
    public void runEngine() {
        starting.decrementAndGet();
        synchronized (this) {
            while (!stopped && e != null) {
                try {
                    wait(100);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }

    @Implementation
    public void destoryEngine() {
        SfoxEngine en = e;
        e = null;
        ALL.remove(this);
        if (en != null && en.deviceSide == this) en.deviceSide = null;
    }

    @Implementation
    public void tickRunnable() {
        SfoxEngine en = e;
        if (en != null) en.fromThreads.add(real::scheduleRunnable);
    }

    @Implementation
    public String executeCmd(String cmd, String json) {
        SfoxEngine en = e;
        if (en == null) return answer(-1, "no engine");
        try {
            JSONObject args = json == null ? new JSONObject() : new JSONObject(json);
            switch (cmd) {
                case "enable": {
                    if (args.has("share")) {
                        boolean on = args.getBoolean("share");
                        if (on && (share == 0 || share == 6 || share == 99)) share = 2;
                        else if (!on && share != 0) share = 6;
                        return answer(0, null);
                    }
                    if (!args.has("client")) return answer(-1, "nothing to enable");
                    boolean on = args.getBoolean("client");
                    if (on) {
                        String selection = args.optString("selection", "");
                        if (!selection.isEmpty() && !"null".equals(selection)) {
                            if (!en.validSelection(selection)) return answer(-1, "no such selection: " + selection);
                            en.setSelection(selection);
                        }
                        en.deviceSide = this;
                    }
                    en.client.setExpect(on);
                    return answer(0, null);
                }
                case "update-selection": {
                    String selection = args.optString("selection", "");
                    if (!en.validSelection(selection)) return answer(-1, "no such selection: " + selection);
                    en.setSelection(selection);
                    return answer(0, null);
                }
                case "query-state": {
                    JSONObject state = en.state();
                    putStatus(state.getJSONObject("client"), en);
                    return state.toString();
                }
                default:
                    return answer(-1, "unknown command " + cmd);
            }
        } catch (JSONException ex) {
            return answer(-1, "bad arguments: " + ex.getMessage());
        }
    }

    private static String answer(int result, String error) {
        try {
            JSONObject o = new JSONObject().put("result", result);
            return (error == null ? o : o.put("error", error)).toString();
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Implementation
    public int subscribe(String path, Object monitor, boolean immediateCallback, int kind, int vpnCount) {
        if (!path.equals("state.client") && !path.equals("statistics.client") && !path.equals("state.share")
                && !path.equals("statistics.share")) return 0;
        int serial;
        synchronized (ShadowEngineConnection.class) {
            serial = ++lastSerial;
        }
        monitors.put(serial, new Object[]{path, monitor});
        if ("state.client".equals(path)) lastStatus = -1; // the current state goes to the new monitor
        if ("state.share".equals(path)) lastShare = -1;
        return serial;
    }

    @Implementation
    public void setDeviceEnableComplete(int retcode, int mtu, String ipv4Addr, String ipv4Dns, String ipv6Addr,
                                        String ipv6Dns, String apps) {
        SfoxEngine en = e;
        if (en != null) en.client.deviceEnableComplete(retcode, mtu, ipv4Addr);
    }

    @Implementation
    public void setDeviceDisableComplete() {
        SfoxEngine en = e;
        if (en != null) en.client.deviceDisableComplete();
    }

    /** A request of the engine's API, answered by the servers on the engine's next tick. */
    @Implementation
    public int doSendSvrRequest(int serial, String method, String path, int timeout, boolean recurred) {
        SfoxEngine en = e;
        if (en == null || path == null || path.isEmpty()) return -1;
        en.later(() -> {
            SfoxServer.Result r = en.server.request(en.account == null ? null : en.account.token,
                    "POST".equals(method) ? 1 : 0, path, null);
            if (r.error == null) {
                real.scheduleSvrResponse(serial, 0, 0, null, r.response == null ? "" : r.response.toString(), "application/json");
            } else {
                real.scheduleSvrResponse(serial, r.error.getSource().ordinal(), r.error.code, r.error.addition, null, null);
            }
        });
        return 0;
    }

    // ---- the VPN client asks this connection's Java side for its device

    @Override
    public void askDeviceEnable() {
        real.startDeviceEnable();
    }

    @Override
    public void askDeviceDisable() {
        real.startDeviceDisable();
    }

    private static int status(VpnClient c) {
        switch (c.state) {
            case VpnClient.ESTABLISHED:
                return 2;
            case VpnClient.CLOSING:
                return 5;
            case VpnClient.ERROR:
                return 99;
            case VpnClient.UNKNOWN:
            case VpnClient.DISABLE:
                return 4;
            default:
                return 3;
        }
    }

    private static JSONObject putStatus(JSONObject o, SfoxEngine en) throws JSONException {
        int status = status(en.client);
        o.put("status", status);
        if (status == 99) {
            o.put("error-code", en.client.error).put("error-message", EngineClient.Error.values()[en.client.error].name());
        }
        return o;
    }

    private void afterStep(long now) {
        SfoxEngine en = e;
        if (en == null) return;
        int status = status(en.client), error = status == 99 ? en.client.error : 0;
        if (status != lastStatus || error != lastError) {
            lastStatus = status;
            lastError = error;
            try {
                deliver("state.client", putStatus(new JSONObject(), en).toString());
            } catch (JSONException ignored) {
            }
        }
        if (share == 2) share = 3;
        else if (share == 3) share = en.account != null && en.media != 0 ? 4 : 99;
        if (share != lastShare) {
            lastShare = share;
            try {
                JSONObject o = new JSONObject().put("status", share);
                if (share == 99) o.put("error-code", 1).put("error-message", en.account == null ? "not logged in" : "no network");
                deliver("state.share", o.toString());
            } catch (JSONException ignored) {
            }
        }
        if (now >= stats.lastAt + 1000) {
            deliver("statistics.client", en.client.statistics(stats, now).toString());
            try {
                // nothing is shared through the stand-in: the share's counts stay at what passed (none)
                deliver("statistics.share", new JSONObject().put("remote", new JSONObject().put("sendBps", 0).put("recvBps", 0)
                        .put("send", shareSent).put("recv", shareRecv)).toString());
            } catch (JSONException ignored) {
            }
        }
    }

    private void deliver(String path, String data) {
        for (Object[] m : monitors.values()) {
            if (!path.equals(m[0])) continue;
            try {
                Method notify = m[1].getClass().getDeclaredMethod("notify", String.class);
                notify.setAccessible(true);
                notify.invoke(m[1], data);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
