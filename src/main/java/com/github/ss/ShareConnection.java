/*
 * Binds the service as soon as it is constructed. When the binding connects, it subscribes to two
 * engine notices: state notices become calls on its listener, and traffic notices fill a static
 * array. Starting and stopping the share are both "enable" commands sent through ServiceContext's
 * Rpc, with no reply handled. After release, state notices no longer reach the listener, though
 * the subscriptions themselves stay.
 */
package com.github.ss;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.github.melvono.BaseServiceConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of sharing its bandwidth through the engine: binds the VPN service on creation,
 * starts the share, and tells its listener the share's status as the engine reports it
 * ("state.share": 2 starting, 3 connecting, 4 sharing, 6 stopped, 99 error). The traffic figures
 * come from "statistics.share": {send rate, receive rate, sent, received}.
 */
public class ShareConnection extends BaseServiceConnection {
    public interface StateListener {
        void onError(int code, String error);

        void onStateChanged(int state);
    }

    private static volatile long[] traffic;
    private StateListener stateListener;
    private boolean released;

    public ShareConnection(Context context) {
        super(context, new Intent(context, ShadowsocksService.class).setAction("com.github.ss.BIND"));
        // Binding here means callers need no separate bind(); if the bind fails, the object stays
        // unbound until bind() is called again.
        bind();
    }

    public static long[] getTrafficStats() {
        return traffic;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    @Override
    public void onServiceConnected(IBinder service) {
        EngineConnection connection = ServiceContext.instance().connection();
        connection.subscribeMonitor("state.share", 0, 0, (path, data) -> onState(data));
        connection.subscribeMonitor("statistics.share", 0, 0, (path, data) -> {
            try {
                // A null payload or one without "remote" ends in the catch below and leaves the
                // previous figures in place.
                JSONObject remote = new JSONObject(data).getJSONObject("remote");
                traffic = new long[]{remote.optLong("sendBps"), remote.optLong("recvBps"),
                        remote.optLong("send"), remote.optLong("recv")};
            } catch (JSONException | NullPointerException ignored) {
                // no figures in this notice
            }
        });
    }

    private void onState(String data) {
        StateListener l = stateListener;
        // released is checked on every notice, so a notice arriving after release is dropped even
        // though the subscription remains.
        if (l == null || released || data == null) return;
        try {
            JSONObject o = new JSONObject(data);
            // A notice without an integer "status" throws here and is ignored.
            int status = o.getInt("status");
            // For example, {"status":99,"error-code":5} calls onError(5, ""), since optString
            // gives an empty string for a missing key, while {"status":4} calls onStateChanged(4).
            if (status == 99) l.onError(o.optInt("error-code"), o.optString("error-message"));
            else l.onStateChanged(status);
        } catch (JSONException ignored) {
            // not a state
        }
    }

    public void startShare() {
        ServiceContext.instance().rpc.request("enable", "{\"share\":true,\"timeout-s\":15}", null);
    }

    /** Stops the share and unbinds. */
    public void release() {
        // Set before the stop command, so state notices caused by stopping are already dropped.
        released = true;
        ServiceContext.instance().rpc.request("enable", "{\"share\":false,\"timeout-s\":3}", null);
        unbind();
    }
}
