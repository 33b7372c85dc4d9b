/*
 * Closes and clears the agent's tunnel descriptor, then reports that disabling is complete. When
 * no descriptor is open it does nothing, not even report.
 */
package cc.evrofen.sdk

import java.io.IOException

internal class DeviceDestoriedJob(private val agent: Agent) : () -> Unit {

    override fun invoke() {
        val descriptor = this.agent.vpnDescriptor
        if (descriptor != null) {
            try {
                descriptor.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            this.agent.vpnDescriptor = null
            this.agent.setDeviceDisableComplete(this.agent.handle)
        }
    }
}
