/*
 * Collects the device's DNS server addresses as text strings. It tries three sources in order,
 * each only if the ones before gave nothing. First come the link properties of networks whose type
 * matches the active network, then the net.dns1 to net.dns4 system properties read by reflection,
 * and last the output of the getprop command. The reflection handles are looked up once and cached
 * in SystemPropertyCache. getDns returns an empty array when all three sources fail.
 */
package cc.evrofen.sdk

import android.content.Context
import android.net.ConnectivityManager

import androidx.annotation.Keep

import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.lang.reflect.Method
import java.net.InetAddress

class DnsRetriever(internal val context: Context?) {

    companion object {
        private val dnsPropertyKeys = arrayOf(
                "net.dns1", "net.dns2", "net.dns3", "net.dns4")

        /**
         * Filled at most once. initialized is set before the lookup, so a failed reflection is
         * never retried and getMethod stays null.
         */
        private object SystemPropertyCache {
            var initialized = false
            var setMethod: Method? = null
            var getMethod: Method? = null
        }
    }

    external fun install()

    @Keep
    fun getDns(): Array<String> {
        val list = ArrayList<String>()

        if (this.context != null) {
            val connectivityManager = this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, the link-property step is skipped entirely.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null) {
                val networks = connectivityManager.allNetworks
                for (network in networks) {
                    val networkInfo = connectivityManager.getNetworkInfo(network)
                    // Networks are matched by type only, so two networks of the active type both
                    // contribute, and duplicate addresses are kept.
                    if (networkInfo != null && networkInfo.type == activeNetworkInfo.type) {
                        val linkProperties = connectivityManager.getLinkProperties(network)
                        if (linkProperties != null && linkProperties.dnsServers != null) {
                            for (address in linkProperties.dnsServers) {
                                list.add(address.hostAddress)
                            }
                        }
                    }
                }
            }
        }
        var nameservers = if (list.isEmpty()) arrayOf<String>() else list.toTypedArray()

        if (nameservers.isEmpty()) {
            if (!SystemPropertyCache.initialized) {
                SystemPropertyCache.initialized = true
                try {
                    val systemProperties = Class.forName("android.os.SystemProperties")
                    SystemPropertyCache.setMethod = systemProperties.getDeclaredMethod("set", String::class.java, String::class.java)
                    val setMethod = SystemPropertyCache.setMethod
                    if (setMethod != null) {
                        setMethod.isAccessible = true
                    }
                    SystemPropertyCache.getMethod = systemProperties.getDeclaredMethod("get", String::class.java, String::class.java)
                    val getMethod = SystemPropertyCache.getMethod
                    if (getMethod != null) {
                        getMethod.isAccessible = true
                    }
                } catch (ignored: Throwable) {

                }
            }
            val list = ArrayList<String>()
            for (key in DnsRetriever.dnsPropertyKeys) {
                var value = ""
                // If the getter is missing or the call fails, value stays unset and the key is
                // skipped.
                val method = SystemPropertyCache.getMethod
                if (method != null) {
                    try {
                        value = method.invoke(null, key, "") as String
                    } catch (ignored: Throwable) {

                    }
                }

                if (value.isNotEmpty()) {
                    try {
                        // Normalises the property's text through InetAddress. Any error drops just
                        // this key.
                        val input = InetAddress.getByName(value)
                        if (input != null) {
                            val hostAddress = input.hostAddress
                            if (hostAddress.isNotEmpty()) {
                                list.add(hostAddress!!)
                            }
                        }
                    } catch (ignored: Throwable) {

                    }

                }
            }
            nameservers = if (list.isEmpty()) arrayOf<String>() else list.toTypedArray()
            if (nameservers.isEmpty()) {
                val propServers = ArrayList<String>()
                var process: Process? = null
                try {
                    // Last resort: each line of getprop output is parsed as a bracketed key, then
                    // a colon and space, then a bracketed value.
                    process = Runtime.getRuntime().exec("getprop")
                    val stream = process.inputStream
                    val reader = LineNumberReader(InputStreamReader(stream))
                    while (true) {
                        var line = reader.readLine()
                        if (line == null) {
                            break
                        }
                        var start = line.indexOf("]: [")
                        if (start == -1) {
                            continue
                        }
                        val key = line.substring(1, start)
                        start += 4
                        val value = line.substring(start, line.length - 1)
                        // Keeps only keys ending in .dns or .dns1 to .dns4. An unparseable value
                        // throws UnknownHostException, which is an IOException, so the catch ends
                        // the whole scan.
                        if (!key.endsWith(".dns") && !key.endsWith(".dns1") && !key.endsWith(".dns2") && !key.endsWith(".dns3") && !key.endsWith(".dns4")) {
                        } else {
                            val dns = InetAddress.getByName(value)
                            if (dns != null) {
                                val hostname = dns.hostAddress
                                if (!(hostname.isEmpty())) {
                                    propServers.add(hostname)
                                }
                            }
                        }
                    }
                } catch (ignored: IOException) {

                } finally {
                    // Ends getprop and closes its streams, whether or not all was read.
                    process?.destroy()
                }

                nameservers = if (propServers.isEmpty()) arrayOf<String>() else propServers.toTypedArray()
            }
        }
        return nameservers
    }

}
