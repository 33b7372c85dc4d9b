/*
 * Outside code: stand-in for the VPN client inside the native library libsfox_sdk_android. A state
 * machine over EngineClient.State ordinals (8 Established, 9 Error, 1 Disable), one step per
 * engine tick, each change sent as EngineClientStateUpdated. It asks the Java side for the tun
 * device through Agent.startDeviceEnable()/startDeviceDisable() (or the older engine's
 * EngineConnection, when that one enabled it) and learns the answer from
 * Agent.setDeviceEnableComplete/setDeviceDisableComplete. While Established it carries what the
 * device writes into the tunnel (TunDevice) to a loopback "remote", counts the bytes both ways and
 * charges them to the user's NU (unless VIP); no NU left ends in Error AssetNotEnough.
 */
package stubs.engine;

import cc.evrofen.sdk.EngineClient;
import cc.evrofen.sdk.Event;

import org.json.JSONException;
import org.json.JSONObject;

final class VpnClient {
    static final int UNKNOWN = 0, DISABLE = 1, WAIT_LOGIN = 2, WAIT_NETWORK = 3, WAIT_ASSET = 4, SELECTING = 5,
            CONNECTING = 6, HANDSHAKING = 7, ESTABLISHED = 8, ERROR = 9, CLOSING = 10;
    // EngineClient.StateChangeReason
    static final int R_USER = 1, R_NETWORK = 2, R_SELECTION = 3, R_ASSET = 4, R_ERROR = 5;
    // EngineClient.DisableReason
    static final int D_NONE = 1, D_USER = 2, D_LOGOUT = 3, D_ASSET = 4, D_ERROR = 5;
    // EngineClient.Error
    static final int E_NONE = 1, E_ASSET = 5, E_NO_SELECTION = 6, E_TIMEOUT = 7, E_DEVICE = 8;
    // device side
    static final int DEV_NONE = 0, DEV_REQUESTED = 1, DEV_UP = 2, DEV_CLOSING = 3;
    static final long CONNECT_TIMEOUT_MS = 30_000L;

    static { // the numbers above are the tree's ordinals (switch needs constants): fail loudly if they drift
        check(EngineClient.State.values(), "Unknown Disable WaitingLogin WaitingNetwork WaitingAsset Selecting Connecting Handshaking Established Error Closing");
        check(EngineClient.StateChangeReason.values(), "Unknown UserExpect NetworkChanged SelectionChanged AssetChanged Error");
        check(EngineClient.DisableReason.values(), "Unknown None UserDisable UserLogout AssetNotEnough Error");
        check(EngineClient.Error.values(), "Unknown None Internal NetworkBlocked UserLoginFail AssetNotEnough NoSelection ConnectTimeout DeviceCreateFail");
    }

    private static void check(Enum<?>[] values, String names) {
        String[] n = names.split(" ");
        for (int i = 0; i < n.length; i++)
            if (i >= values.length || !values[i].name().equals(n[i])) throw new IllegalStateException("EngineClient enum order changed at " + n[i]);
    }

    private final SfoxEngine e;
    int state = UNKNOWN, device = DEV_NONE, fd = -1, error = E_NONE;
    boolean expect;
    private boolean restart, reselect;
    private int closeDisable = D_USER, closeError = E_NONE;
    private long requestedAt;
    EngineData.Device current;
    String[] dns = new String[0];
    TunDevice tun;
    long sent, recv;

    VpnClient(SfoxEngine e) {
        this.e = e;
    }

    void enabled() {
        move(DISABLE, R_USER, D_NONE, E_NONE);
    }

    /** True while a step would change something without waiting for the Java side or the user. */
    boolean busy() {
        if (device == DEV_REQUESTED || device == DEV_CLOSING) return false;
        if (!expect) return device == DEV_UP || state != DISABLE && state != UNKNOWN;
        if (restart) return true;
        switch (state) {
            case WAIT_LOGIN:
                return e.account != null;
            case WAIT_NETWORK:
                return e.media != 0;
            case ESTABLISHED:
                return reselect || e.account == null || e.media == 0 || !hasAsset();
            case ERROR:
                return false;
            default:
                return true;
        }
    }

    void setExpect(boolean on) {
        if (on && (state == ERROR || !expect && state == CLOSING)) restart = true;
        if (!on && expect) {
            closeDisable = D_USER;
            closeError = E_NONE;
        }
        expect = on;
    }

    void onLogout() {
        if (expect) {
            expect = false;
            closeDisable = D_LOGOUT;
            closeError = E_NONE;
        }
    }

    void selectionChanged() {
        reselect = true;
    }

    private void move(int to, int reason, int disable, int error) {
        int from = state;
        state = to;
        this.error = error;
        EngineClient.State[] s = EngineClient.State.values();
        EngineClient.AssetProtectInfo info = to == ESTABLISHED ? new EngineClient.AssetProtectInfo(EngineClient.AssetProtectState.None, 0) : null;
        e.emit(Event.Type.EngineClientStateUpdated, new Event.EngineClientStateUpdated(s[from], s[to], info,
                EngineClient.StateChangeReason.values()[reason], EngineClient.DisableReason.values()[disable],
                EngineClient.Error.values()[error]));
    }

    /** Ends in Error; a device that is up or asked for is closed first (Closing, then Error). */
    private void fail(int disable, int error) {
        if (device == DEV_UP || device == DEV_REQUESTED) close(R_ERROR, disable, error);
        else move(ERROR, R_ERROR, disable, error);
    }

    private void close(int reason, int disable, int error) {
        closeDisable = disable;
        closeError = error;
        device = DEV_CLOSING;
        move(CLOSING, reason, disable, error);
        if (e.deviceSide != null) e.deviceSide.askDeviceDisable();
        else agent().startDeviceDisable();
    }

    private cc.evrofen.sdk.Agent agent() {
        return (cc.evrofen.sdk.Agent) e.agent;
    }

    private boolean hasAsset() {
        return e.account != null && (e.server.vip(e.account) > 0 || e.account.nu > 0);
    }

    void step(long now) {
        if (!expect) {
            if (device == DEV_UP || device == DEV_REQUESTED) close(R_USER, closeDisable, E_NONE);
            else if (device == DEV_NONE && state != DISABLE) move(DISABLE, R_USER, closeDisable, E_NONE);
            return;
        }
        if (restart && device == DEV_NONE) {
            restart = false;
            move(WAIT_LOGIN, R_USER, D_NONE, E_NONE);
            return;
        }
        switch (state) {
            case UNKNOWN:
            case DISABLE:
                move(WAIT_LOGIN, R_USER, D_NONE, E_NONE);
                break;
            case WAIT_LOGIN:
                if (e.account != null) move(WAIT_NETWORK, R_USER, D_NONE, E_NONE);
                break;
            case WAIT_NETWORK:
                if (e.media != 0) move(WAIT_ASSET, R_NETWORK, D_NONE, E_NONE);
                break;
            case WAIT_ASSET:
                if (hasAsset()) move(SELECTING, R_ASSET, D_NONE, E_NONE);
                else fail(D_ASSET, E_ASSET);
                break;
            case SELECTING:
                reselect = false;
                dns = e.dns != null ? e.dns.getDns() : new String[0];
                current = e.pick();
                if (current == null) fail(D_ERROR, E_NO_SELECTION);
                else if (device == DEV_UP) move(HANDSHAKING, R_SELECTION, D_NONE, E_NONE);
                else if (e.agent == null && e.deviceSide == null) fail(D_ERROR, E_DEVICE);
                else {
                    device = DEV_REQUESTED;
                    requestedAt = now;
                    move(CONNECTING, R_USER, D_NONE, E_NONE);
                    if (e.deviceSide != null) e.deviceSide.askDeviceEnable();
                    else agent().startDeviceEnable();
                }
                break;
            case CONNECTING:
                if (device == DEV_UP) move(HANDSHAKING, R_USER, D_NONE, E_NONE);
                else if (device == DEV_NONE) fail(D_ERROR, E_DEVICE);
                else if (now - requestedAt > CONNECT_TIMEOUT_MS) fail(D_ERROR, E_TIMEOUT);
                break;
            case HANDSHAKING:
                move(ESTABLISHED, R_USER, D_NONE, E_NONE);
                e.report("vpn_connected", "device", current.name);
                break;
            case ESTABLISHED:
                pump();
                if (e.account == null) move(WAIT_LOGIN, R_USER, D_NONE, E_NONE);
                else if (e.media == 0) move(WAIT_NETWORK, R_NETWORK, D_NONE, E_NONE);
                else if (!hasAsset()) close(R_ASSET, D_ASSET, E_ASSET);
                else if (reselect) move(SELECTING, R_SELECTION, D_NONE, E_NONE);
                break;
            case CLOSING:
                if (device == DEV_NONE) {
                    if (closeError != E_NONE) move(ERROR, R_ERROR, closeDisable, closeError);
                    else move(DISABLE, R_USER, closeDisable, E_NONE);
                }
                break;
            default:
                break;
        }
    }

    /** Carries the device's bytes to the loopback remote and back, counting and charging them. */
    private void pump() {
        if (tun == null) return;
        byte[] up = tun.engineRead();
        if (up.length == 0) return;
        sent += up.length;
        int back = tun.engineWrite(up); // the loopback remote answers with what it got
        recv += back;
        e.server.charge(e.account, (long) up.length + back);
    }

    void deviceEnableComplete(int fd, int mtu, String ipv4) {
        if (fd < 0 || device == DEV_CLOSING) {
            if (device == DEV_REQUESTED) device = DEV_NONE;
            return; // a late device while closing is closed by the disable job already queued
        }
        this.fd = fd;
        tun = TunDevice.byFd(fd);
        sent = 0;
        recv = 0;
        device = DEV_UP;
    }

    void deviceDisableComplete() {
        if (tun != null) tun.closeEngineSide();
        tun = null;
        fd = -1;
        device = DEV_NONE;
    }

    JSONObject statistics(SfoxEngine.Sub s, long now) {
        long ms = s.lastAt == 0 ? 0 : now - s.lastAt;
        long sendBps = ms <= 0 ? 0 : Math.max(0, sent - s.lastSend) * 1000 / ms;
        long recvBps = ms <= 0 ? 0 : Math.max(0, recv - s.lastRecv) * 1000 / ms;
        s.lastAt = now;
        s.lastSend = sent;
        s.lastRecv = recv;
        JSONObject o = new JSONObject();
        try {
            o.put("remote", new JSONObject().put("sendBps", sendBps).put("recvBps", recvBps).put("send", sent).put("recv", recv));
        } catch (JSONException ignored) {
        }
        return o;
    }

    JSONObject state() throws JSONException {
        JSONObject o = new JSONObject().put("state", EngineClient.State.values()[state].name()).put("expect", expect)
                .put("device", current == null ? null : current.name).put("fd", fd).put("send", sent).put("recv", recv);
        org.json.JSONArray d = new org.json.JSONArray();
        for (String s : dns) d.put(s);
        return o.put("dns", d);
    }
}
