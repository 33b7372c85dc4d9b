package cc.lanrolix.client.utils;

import android.content.Context;

import app.network.NetworkMonitor;

/**
 * Whether the device has a connected network now (NetworkMonitor's reading of ConnectivityManager).
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkMonitor.Companion.getCurrentType(context) == 2;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
