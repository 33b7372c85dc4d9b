/*
 * Watches connectivity and reports each change as two integers, a type and a connection state, to
 * the listener given at construction. From Android N a ConnectivityManager callback does the
 * watching, and below that a broadcast receiver does. Both build the pair from the same
 * NetworkInfo rules and pass it to a dispatcher. The dispatcher drops a pair equal to the previous
 * one and forwards the rest to every registered listener. Watching starts in the constructor, and
 * each watcher reports the current state right after registering, so the listener hears once
 * without waiting for a change.
 */
package app.network

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build
import android.util.SparseArray
import androidx.annotation.AnyThread
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission

class NetworkMonitor(context: Context, listener: NetworkListener) {

    private val dispatcher = Dispatcher()
    /**
     * Chosen once at construction; the callback variant relies on registerDefaultNetworkCallback,
     * which needs API 24.
     */
    private var watcher: NetworkWatcher = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        CallbackWatcher(context)
    } else {
        ReceiverWatcher(context)
    }

    init {
        // Stored before start because both watchers report the current state synchronously inside
        // start. Initializers and this block run in declaration order, so the dispatcher already
        // exists and holds the listener.
        dispatcher.listeners.put(0, listener)
        watcher.start(dispatcher)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    interface NetworkListener {
        @AnyThread
        fun onNetworkChanged(type: Int, quality: Int)
    }

    private interface NetworkWatcher {
        fun start(listener: NetworkListener)

        fun stop()
    }

    private inner class Dispatcher : NetworkListener {
        /**
         * Both stay null until the first report, so the first pair is always forwarded, even 0, 0.
         */
        private var lastType: Int? = null
        private var lastQuality: Int? = null
        val listeners = SparseArray<NetworkListener>()

        override fun onNetworkChanged(type: Int, quality: Int) {
            // For example the reports (2,2), (2,2), (1,2) reach listeners twice, because the
            // repeated (2,2) is dropped.
            if (lastType != null && lastQuality != null) {
                if (type == lastType && quality == lastQuality) {
                    return
                }
            }
            val size = listeners.size()
            for (i in 0 until size) {
                listeners.valueAt(i).onNetworkChanged(type, quality)
            }
            // Set only after every listener returns, so if a listener throws, the old pair stays
            // and the same pair is forwarded again next time.
            lastType = type
            lastQuality = quality
        }
    }

    @Suppress("DEPRECATION")
    private class ReceiverWatcher(private val context: Context) : BroadcastReceiver(), NetworkWatcher {

        private var listener: NetworkListener? = null

        override fun onReceive(context: Context, intent: Intent) {
            val listener = listener ?: return
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            var info: NetworkInfo? = connectivityManager.activeNetworkInfo
            // The broadcast's own NetworkInfo replaces the active one only when it is fully
            // connected (state 2). The plain Intent sent by start has no extra, so the active info
            // is used then.
            val extra = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            val extraQuality = getTypeFromInfo(extra)
            if (extraQuality == 2) {
                info = extra
            }
            // 0 = not connected, 1 = unmetered, 2 = metered, 3 = metered while roaming
            val type = if (info != null && info.isConnectedOrConnecting) {
                // Metering is read from the active network even when info came from the broadcast
                // extra. For example a connected, metered, roaming network gives type 3 and
                // quality 2.
                if (!connectivityManager.isActiveNetworkMetered) 1 else if (info.isRoaming) 3 else 2
            } else {
                0
            }
            val quality = getTypeFromInfo(info)
            listener.onNetworkChanged(type, quality)
        }

        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        override fun start(listener: NetworkListener) {
            this.listener = listener
            val intentFilter = IntentFilter()
            intentFilter.addAction("android.net.wifi.STATE_CHANGE")
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(this, intentFilter)
            // Reports the current state at once with an empty intent instead of waiting for the
            // first broadcast.
            onReceive(context, Intent())
        }

        override fun stop() {
            // Unregistering a receiver that is not registered throws, so a repeated stop is
            // absorbed here. Clearing listener makes any later onReceive return early.
            try {
                context.unregisterReceiver(this)
            } catch (e: Exception) {
            }
            listener = null
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    private class CallbackWatcher(private val context: Context) : ConnectivityManager.NetworkCallback(), NetworkWatcher {

        private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        private var listener: NetworkListener? = null

        @Suppress("DEPRECATION")
        private fun notifyListener(network: Network?) {
            val listener = listener ?: return
            // The current default network wins over the network named by the callback. A report
            // about a losing or lost network therefore describes the active one. It falls back to
            // the callback's network only when there is no active one, and to activeNetworkInfo if
            // both are null.
            val finalNetwork = connectivityManager.activeNetwork ?: network
            val info = if (finalNetwork != null) {
                connectivityManager.getNetworkInfo(finalNetwork)
            } else {
                connectivityManager.activeNetworkInfo
            }
            // 0 = not connected, 1 = unmetered, 2 = metered, 3 = metered while roaming
            val type = if (info != null && info.isConnectedOrConnecting) {
                if (!connectivityManager.isActiveNetworkMetered) 1 else if (info.isRoaming) 3 else 2
            } else {
                0
            }
            listener.onNetworkChanged(type, getTypeFromInfo(info))
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            notifyListener(network)
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            notifyListener(network)
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            // Link property changes only go to the base class and produce no report.
            super.onLinkPropertiesChanged(network, linkProperties)
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            notifyListener(network)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            notifyListener(network)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            // No network comes with this callback, so the active network, possibly null, is used.
            notifyListener(connectivityManager.activeNetwork)
        }

        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        override fun start(listener: NetworkListener) {
            this.listener = listener
            // Up to API 27 only the default network is followed. From API 28 a request for non-VPN
            // networks on the listed transports is registered, so callbacks can come for any
            // matching network.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                connectivityManager.registerDefaultNetworkCallback(this)
            } else {
                val builder = NetworkRequest.Builder()
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_LOWPAN)
                connectivityManager.registerNetworkCallback(builder.build(), this)
            }
            // Reports the current state directly, even when no network exists to trigger a
            // callback; an immediate callback with the same result is dropped by the dispatcher.
            notifyListener(connectivityManager.activeNetwork)
        }

        override fun stop() {
            try {
                // Unregistering a callback that is not registered throws; the exception is
                // absorbed so stop can be called more than once.
                connectivityManager.unregisterNetworkCallback(this)
            } catch (e: Exception) {
            }
            listener = null
        }
    }

    companion object {

        @Suppress("DEPRECATION")
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        fun getCurrentType(context: Context): Int {
            val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            return getTypeFromInfo(info)
        }

        // 0 = not connected, 1 = connecting, 2 = connected
        @Suppress("DEPRECATION")
        fun getTypeFromInfo(info: NetworkInfo?): Int {
            // isConnectedOrConnecting is checked first, so null or disconnected gives 0, a
            // connected network gives 2, and one still connecting gives 1.
            return when {
                info == null || !info.isConnectedOrConnecting -> 0
                info.isConnected -> 2
                else -> 1
            }
        }
    }
}
