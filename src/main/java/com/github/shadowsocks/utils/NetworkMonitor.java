/*
 * Registers one connectivity broadcast receiver on the application context while at least one
 * listener is present, and unregisters it when the last one leaves. Each broadcast reads the
 * active network afresh and passes the same two values to every listener. The list is
 * copy-on-write, so a listener may be added or removed while a dispatch is in progress, and that
 * dispatch still runs over the old list.
 */
package com.github.shadowsocks.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the device's network changes: onNetworkChanged(id of the active
 * network's kind (ConnectivityManager.TYPE_*, -1 for none), 2 when it is connected, 1 when not).
 */
public final class NetworkMonitor {
    public interface NetworkListener {
        void onNetworkChanged(int handlerId, int type);
    }

    private final Context context;
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Both values are read when the broadcast is delivered, not taken from the intent, so
            // they describe the network at that moment.
            int id = currentType();
            int type = getNetworkType(context);
            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(id, type);
            }
        }
    };

    public NetworkMonitor(Context context) {
        // Holding the application context means the same long-lived context both registers and
        // unregisters the receiver, whatever context the caller passed.
        this.context = context.getApplicationContext();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Having no active network and having an active but unconnected network both give 1.
        return info != null && info.isConnected() ? 2 : 1;
    }

    public int currentType() {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public void addListener(NetworkListener listener) {
        // The receiver is registered only on the change from empty to one listener; a listener
        // added twice is stored twice and is told twice.
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        listeners.add(listener);
    }

    public void removeListener(NetworkListener listener) {
        // remove drops one occurrence. The receiver is unregistered only when that removal empties
        // the list, so removing an unknown listener does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
