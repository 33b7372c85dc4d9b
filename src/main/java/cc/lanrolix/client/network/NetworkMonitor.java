/*
 * A lazily created singleton registers a default-network callback as soon as it is built. It then
 * forwards each availability change to every listener on its list, with true for onAvailable and
 * false for onLost. stop() unregisters the callback and drops the instance, and release() also
 * empties the list first. Every static entry point is synchronized on the class, so creating and
 * tearing down the instance never overlap.
 */
package cc.lanrolix.client.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import cc.lanrolix.client.App;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners when the device's default network comes and goes (ConnectivityManager's
 * default-network callback, registered on first use and dropped by {@link #stop}).
 */
public class NetworkMonitor {
    /**
     * Stays null until the first getInstance() and again after stop(). Each new instance registers
     * a fresh callback.
     */
    private static NetworkMonitor instance;

    /**
     * A copy-on-write list, so notifyListeners iterates a snapshot and listeners may unregister
     * themselves while being notified.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final ConnectivityManager manager;
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyListeners(true);
        }

        @Override
        public void onLost(Network network) {
            notifyListeners(false);
        }
    };

    private NetworkMonitor(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering in the constructor means obtaining the instance is what starts the watching;
        // there is no separate start call.
        manager.registerDefaultNetworkCallback(callback);
    }

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            // App.instance must already be set, because the constructor asks it for the system
            // service.
            instance = new NetworkMonitor(App.instance);
        }
        return instance;
    }

    public void addListener(NetworkListener listener) {
        // Duplicates are ignored, so a listener that registers twice is still told only once for
        // each change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void register(NetworkListener listener) {
        addListener(listener);
    }

    public void unregister(NetworkListener listener) {
        listeners.remove(listener);
    }

    /** Stops watching the network; the next getInstance() starts again. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.manager.unregisterNetworkCallback(instance.callback);
            // The listeners live on the dropped instance, so after stop() the next getInstance()
            // begins with an empty list and earlier listeners must register again.
            instance = null;
        }
    }

    /** Stops watching and forgets the listeners. */
    public static synchronized void release() {
        if (instance != null) {
            instance.listeners.clear();
        }
        stop();
    }

    private void notifyListeners(boolean available) {
        for (NetworkListener l : listeners) {
            l.netAvailable(available);
        }
    }

    public interface NetworkListener {
        void netAvailable(boolean available);
    }
}
