/*
 * Bridges Kotlin to a native agent. The constructor hands the configuration and asset manager to
 * createAgent and keeps the returned handle, which every later native call takes.
 * startDeviceEnable and startDeviceDisable react to device requests, and setDeviceEnableComplete
 * or setDeviceDisableComplete report the result back through the handle. Work is queued with
 * postJob: the job that finds the queue empty calls tickJobs, and runJobs drains the queue in
 * order. The most recently built Agent is published through instance.
 */
package cc.evrofen.sdk

import android.content.Intent
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.ParcelFileDescriptor

import androidx.annotation.Keep

import java.io.IOException
import java.net.InetAddress

internal class Agent(
        internal val sdk: Sdk,
        debug: Boolean,
        controlPath: String,
        dataPath: String?,
        dnsServer: String?,
        internal val appName: String,
        appChannel: String,
        packageName: String?,
        versionName: String?,
        deviceId: String,
        deviceVersion: String,
        useTcp: Boolean,
        pollInterval: Int,
        retryLimit: Int
) {

    companion object {
        /**
         * Assigned in init, so each new Agent replaces the previous one here.
         */
        internal var instance: Agent? = null
    }

    init {
        // Runs before handle is initialised, because Kotlin runs initialisers in declaration
        // order. Anything that reads instance.handle during createAgent therefore sees 0.
        Agent.instance = this;
    }

    /**
     * Opaque native value passed to every external call. DestoryJob hands it to cancelAgent.
     */
    var handle: Long = createAgent(debug,
            controlPath,
            dataPath,
            dnsServer,
            appName,
            appChannel,
            packageName,
            versionName,
            deviceId,
            deviceVersion,
            useTcp,
            pollInterval,
            retryLimit,
            sdk.context.assets)

    external fun createAgent(
            debug: Boolean,
            controlPath: String,
            dataPath: String?,
            dnsServer: String?,
            appName: String,
            appChannel: String,
            packageName: String?,
            versionName: String?,
            deviceId: String,
            deviceVersion: String,
            useTcp: Boolean,
            pollInterval: Int,
            retryLimit: Int,
            assetMgr: Any
    ): Long

    external fun cancelAgent(handle: Long)

    external fun setMedia(handle: Long, kind: Int, key: String, value: String)

    external fun setDeviceEnableComplete(handle: Long, fd: Int, mtu: Int, ipv4: String?, mask: String?,
                                         ipv6: String?, dnsV4: String?, dnsV6: String?)

    external fun setDeviceDisableComplete(handle: Long)

    /**
     * FIFO queue of callbacks. Jobs run one at a time, in the order they were posted.
     */
    private val jobs = ArrayList<() -> Unit>()

    /**
     * Tunnel file descriptor set by establishVpn. It is closed and cleared by the job queued in
     * startDeviceDisable, or by DeviceDestoriedJob.
     */
    internal var vpnDescriptor: ParcelFileDescriptor? = null

    @Keep
    fun runJobs() {
        while (jobs.isNotEmpty()) {
            val job = jobs.removeAt(0)
            try {
                job()
            } catch (ignored: Exception) {

            }
        }
    }

    @Synchronized
    internal fun postJob(job: () -> Unit) {
        // Only the job that makes the queue non-empty calls tickJobs. Example: posting A and then
        // B before any drain calls tickJobs once, and runJobs then runs A and B.
        val isFront = jobs.size == 0
        jobs.add(job)
        if (isFront) {
            tickJobs(handle)
        }
    }

    external fun tickJobs(handle: Long)

    /**
     * getByName on a literal address parses it without a lookup. The text form is added as a route
     * with the given prefix length. Any failure drops just that one route.
     */
    private fun addHostRoute(builder: VpnService.Builder, host: String, mask: Int) {
        try {
            builder.addRoute(InetAddress.getByName(host).hostAddress, mask)
        } catch (ignored: Exception) {

        }
    }

    /**
     * Reports enable completion with fd -1, MTU 0 and no addresses.
     */
    fun resetDevice() {
        setDeviceEnableComplete(handle, -1, 0, null, null, null, null, null)
    }

    /**
     * Builds the tunnel interface. It gets one IPv4 /24 address, one IPv6 /126 address, the whole
     * IPv6 space as a route and a single DNS server. The host app is excluded, so its own sockets
     * bypass the tunnel.
     */
    fun establishVpn(vpnService: VpnService) {
        val builder = vpnService.Builder()
        builder.setSession(appName)
        builder.setMtu(1500)
        builder.addAddress("26.26.26.1", 24)
        builder.addAddress("fdfe:dcba:9876::1", 126)
        // IPv6 is routed in full. IPv4 is routed only for the prefixes added below, so IPv4
        // traffic outside them does not enter the tunnel.
        builder.addRoute("::", 0)
        builder.addDnsServer("26.26.26.2")
        val packageName = vpnService.packageName
        try {
            // A NameNotFoundException here only skips the exclusion, and the build goes on.
            builder.addDisallowedApplication(packageName)
        } catch (ignored: PackageManager.NameNotFoundException) {

        }
        // One prefix per call. A prefix that fails to resolve is skipped without stopping the
        // rest.
        this.addHostRoute(builder, "10.128.0.0", 9)
        this.addHostRoute(builder, "1.0.0.0", 8)
        this.addHostRoute(builder, "2.0.0.0", 7)
        this.addHostRoute(builder, "4.0.0.0", 6)
        this.addHostRoute(builder, "8.0.0.0", 7)
        this.addHostRoute(builder, "11.0.0.0", 8)
        this.addHostRoute(builder, "12.0.0.0", 6)
        this.addHostRoute(builder, "16.0.0.0", 4)
        this.addHostRoute(builder, "32.0.0.0", 3)
        this.addHostRoute(builder, "64.0.0.0", 3)
        this.addHostRoute(builder, "96.0.0.0", 6)
        this.addHostRoute(builder, "100.0.0.0", 10)
        this.addHostRoute(builder, "100.128.0.0", 9)
        this.addHostRoute(builder, "101.0.0.0", 8)
        this.addHostRoute(builder, "102.0.0.0", 7)
        this.addHostRoute(builder, "104.0.0.0", 5)
        this.addHostRoute(builder, "112.0.0.0", 10)
        this.addHostRoute(builder, "112.64.0.0", 11)
        this.addHostRoute(builder, "112.96.0.0", 12)
        this.addHostRoute(builder, "112.112.0.0", 13)
        this.addHostRoute(builder, "112.120.0.0", 14)
        this.addHostRoute(builder, "112.124.0.0", 19)
        this.addHostRoute(builder, "112.124.32.0", 21)
        this.addHostRoute(builder, "112.124.40.0", 22)
        this.addHostRoute(builder, "112.124.44.0", 23)
        this.addHostRoute(builder, "112.124.46.0", 24)
        this.addHostRoute(builder, "112.124.48.0", 20)
        this.addHostRoute(builder, "112.124.64.0", 18)
        this.addHostRoute(builder, "112.124.128.0", 17)
        this.addHostRoute(builder, "112.125.0.0", 16)
        this.addHostRoute(builder, "112.126.0.0", 15)
        this.addHostRoute(builder, "112.128.0.0", 9)
        this.addHostRoute(builder, "113.0.0.0", 8)
        this.addHostRoute(builder, "114.0.0.0", 10)
        this.addHostRoute(builder, "114.64.0.0", 11)
        this.addHostRoute(builder, "114.96.0.0", 12)
        this.addHostRoute(builder, "114.112.0.0", 15)
        this.addHostRoute(builder, "114.114.0.0", 18)
        this.addHostRoute(builder, "114.114.64.0", 19)
        this.addHostRoute(builder, "114.114.96.0", 20)
        this.addHostRoute(builder, "114.114.112.0", 23)
        this.addHostRoute(builder, "114.114.115.0", 24)
        this.addHostRoute(builder, "114.114.116.0", 22)
        this.addHostRoute(builder, "114.114.120.0", 21)
        this.addHostRoute(builder, "114.114.128.0", 17)
        this.addHostRoute(builder, "114.115.0.0", 16)
        this.addHostRoute(builder, "114.116.0.0", 14)
        this.addHostRoute(builder, "114.120.0.0", 13)
        this.addHostRoute(builder, "114.128.0.0", 9)
        this.addHostRoute(builder, "115.0.0.0", 8)
        this.addHostRoute(builder, "116.0.0.0", 6)
        this.addHostRoute(builder, "120.0.0.0", 6)
        this.addHostRoute(builder, "124.0.0.0", 7)
        this.addHostRoute(builder, "126.0.0.0", 8)
        this.addHostRoute(builder, "128.0.0.0", 3)
        this.addHostRoute(builder, "160.0.0.0", 5)
        this.addHostRoute(builder, "168.0.0.0", 8)
        this.addHostRoute(builder, "169.0.0.0", 9)
        this.addHostRoute(builder, "169.128.0.0", 10)
        this.addHostRoute(builder, "169.192.0.0", 11)
        this.addHostRoute(builder, "169.224.0.0", 12)
        this.addHostRoute(builder, "169.240.0.0", 13)
        this.addHostRoute(builder, "169.248.0.0", 14)
        this.addHostRoute(builder, "169.252.0.0", 15)
        this.addHostRoute(builder, "169.255.0.0", 16)
        this.addHostRoute(builder, "170.0.0.0", 7)
        this.addHostRoute(builder, "172.0.0.0", 12)
        this.addHostRoute(builder, "172.32.0.0", 11)
        this.addHostRoute(builder, "172.64.0.0", 10)
        this.addHostRoute(builder, "172.128.0.0", 9)
        this.addHostRoute(builder, "173.0.0.0", 8)
        this.addHostRoute(builder, "174.0.0.0", 7)
        this.addHostRoute(builder, "176.0.0.0", 4)
        this.addHostRoute(builder, "192.0.0.8", 29)
        this.addHostRoute(builder, "192.0.0.16", 28)
        this.addHostRoute(builder, "192.0.0.32", 27)
        this.addHostRoute(builder, "192.0.0.64", 26)
        this.addHostRoute(builder, "192.0.0.128", 25)
        this.addHostRoute(builder, "192.0.1.0", 24)
        this.addHostRoute(builder, "192.0.3.0", 24)
        this.addHostRoute(builder, "192.0.4.0", 22)
        this.addHostRoute(builder, "192.0.8.0", 21)
        this.addHostRoute(builder, "192.0.16.0", 20)
        this.addHostRoute(builder, "192.0.32.0", 19)
        this.addHostRoute(builder, "192.0.64.0", 18)
        this.addHostRoute(builder, "192.0.128.0", 17)
        this.addHostRoute(builder, "192.1.0.0", 16)
        this.addHostRoute(builder, "192.2.0.0", 15)
        this.addHostRoute(builder, "192.4.0.0", 14)
        this.addHostRoute(builder, "192.8.0.0", 13)
        this.addHostRoute(builder, "192.16.0.0", 12)
        this.addHostRoute(builder, "192.32.0.0", 11)
        this.addHostRoute(builder, "192.64.0.0", 12)
        this.addHostRoute(builder, "192.80.0.0", 13)
        this.addHostRoute(builder, "192.88.0.0", 18)
        this.addHostRoute(builder, "192.88.64.0", 19)
        this.addHostRoute(builder, "192.88.96.0", 23)
        this.addHostRoute(builder, "192.88.98.0", 24)
        this.addHostRoute(builder, "192.88.100.0", 22)
        this.addHostRoute(builder, "192.88.104.0", 21)
        this.addHostRoute(builder, "192.88.112.0", 20)
        this.addHostRoute(builder, "192.88.128.0", 17)
        this.addHostRoute(builder, "192.89.0.0", 16)
        this.addHostRoute(builder, "192.90.0.0", 15)
        this.addHostRoute(builder, "192.92.0.0", 14)
        this.addHostRoute(builder, "192.96.0.0", 11)
        this.addHostRoute(builder, "192.128.0.0", 11)
        this.addHostRoute(builder, "192.160.0.0", 13)
        this.addHostRoute(builder, "192.169.0.0", 16)
        this.addHostRoute(builder, "192.170.0.0", 15)
        this.addHostRoute(builder, "192.172.0.0", 14)
        this.addHostRoute(builder, "192.176.0.0", 12)
        this.addHostRoute(builder, "192.192.0.0", 10)
        this.addHostRoute(builder, "193.0.0.0", 8)
        this.addHostRoute(builder, "194.0.0.0", 7)
        this.addHostRoute(builder, "196.0.0.0", 7)
        this.addHostRoute(builder, "198.0.0.0", 12)
        this.addHostRoute(builder, "198.16.0.0", 15)
        this.addHostRoute(builder, "198.20.0.0", 14)
        this.addHostRoute(builder, "198.24.0.0", 13)
        this.addHostRoute(builder, "198.32.0.0", 12)
        this.addHostRoute(builder, "198.48.0.0", 15)
        this.addHostRoute(builder, "198.50.0.0", 16)
        this.addHostRoute(builder, "198.51.0.0", 18)
        this.addHostRoute(builder, "198.51.64.0", 19)
        this.addHostRoute(builder, "198.51.96.0", 22)
        this.addHostRoute(builder, "198.51.101.0", 24)
        this.addHostRoute(builder, "198.51.102.0", 23)
        this.addHostRoute(builder, "198.51.104.0", 21)
        this.addHostRoute(builder, "198.51.112.0", 20)
        this.addHostRoute(builder, "198.51.128.0", 17)
        this.addHostRoute(builder, "198.52.0.0", 14)
        this.addHostRoute(builder, "198.56.0.0", 13)
        this.addHostRoute(builder, "198.64.0.0", 10)
        this.addHostRoute(builder, "198.128.0.0", 9)
        this.addHostRoute(builder, "199.0.0.0", 8)
        this.addHostRoute(builder, "200.0.0.0", 7)
        this.addHostRoute(builder, "202.0.0.0", 8)
        this.addHostRoute(builder, "203.0.0.0", 18)
        this.addHostRoute(builder, "203.0.64.0", 19)
        this.addHostRoute(builder, "203.0.96.0", 20)
        this.addHostRoute(builder, "203.0.112.0", 24)
        this.addHostRoute(builder, "203.0.114.0", 23)
        this.addHostRoute(builder, "203.0.116.0", 22)
        this.addHostRoute(builder, "203.0.120.0", 21)
        this.addHostRoute(builder, "203.0.128.0", 17)
        this.addHostRoute(builder, "203.1.0.0", 16)
        this.addHostRoute(builder, "203.2.0.0", 15)
        this.addHostRoute(builder, "203.4.0.0", 14)
        this.addHostRoute(builder, "203.8.0.0", 13)
        this.addHostRoute(builder, "203.16.0.0", 12)
        this.addHostRoute(builder, "203.32.0.0", 11)
        this.addHostRoute(builder, "203.64.0.0", 10)
        this.addHostRoute(builder, "203.128.0.0", 9)
        this.addHostRoute(builder, "204.0.0.0", 6)
        this.addHostRoute(builder, "208.0.0.0", 4)

        // Per the VpnService API, establish returns null when the app is not prepared for VPN.
        // That case, and any exception, surfaces as IllegalStateException, and the native side
        // then gets no completion call.
        val descriptor = try {
            builder.establish() ?: throw IllegalStateException("Vpn permission needs request.")
        } catch (e: Exception) {
            throw IllegalStateException(e)
        }
        // Stored before the native call, so a later disable job can close it.
        vpnDescriptor = descriptor
        setDeviceEnableComplete(handle, descriptor.fd, 1500, "26.26.26.1", "255.255.255.0",
                "[fdfe:dcba:9876::1]", "26.26.26.2", "[fdfe:dcba:9876::2]")
    }

    @Keep
    fun startDeviceDisable() {
        // The service is stopped at once on the calling thread. Closing the descriptor waits for
        // the job queue.
        sdk.context.stopService(Intent(sdk.context, NotificationService::class.java))
        postJob {
            val descriptor = vpnDescriptor
            if (descriptor != null) {
                try {
                    descriptor.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                vpnDescriptor = null
            }
            // Completion is reported even when no descriptor was open, unlike in
            // DeviceDestoriedJob.
            setDeviceDisableComplete(handle)
        }
    }

    @Keep
    fun startDeviceEnable() {
        // Only starts NotificationService with the begin action. Building the tunnel is the
        // separate establishVpn call, which needs a VpnService instance.
        val intent = Intent(sdk.context, NotificationService::class.java)
        intent.action = "cc.evrofen.sdk.CREATE_DEVICE_BEGIN"
        sdk.context.startService(intent)
    }
}
