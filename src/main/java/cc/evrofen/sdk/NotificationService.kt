/*
 * Handles each start command against the current Agent. One action opens the consent screen. The
 * success answer builds the tunnel and moves the service to the foreground. A failed build or a
 * refusal resets the device and stops the service. The notifiable kept here is released when the
 * service is destroyed.
 */
package cc.evrofen.sdk

import android.content.Intent
import android.net.VpnService

import app.network.Notifiable

/**
 * The VPN device. Agent.startDeviceEnable starts it with CREATE_DEVICE_BEGIN; RequestActivity asks
 * for the user's consent and answers with the PERMISITION_SUCCESS or PERMISSION_CANCLE action.
 * With consent the tunnel is built (Agent.establishVpn) and the notification from
 * Sdk.notificationFactory is shown while it stands; Agent.startDeviceDisable stops the service.
 */
class NotificationService : VpnService() {
    private var notifiable: Notifiable? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no Agent, every action is ignored.
        val agent = Agent.instance ?: return START_NOT_STICKY
        when (intent?.action) {
            "cc.evrofen.sdk.CREATE_DEVICE_BEGIN" ->
                startActivity(Intent(this, RequestActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "cc.evrofen.sdk.CREATE_DEVICE_PERMISITION_SUCCESS" -> try {
                agent.establishVpn(this)
                notifiable = agent.sdk.notificationFactory.notifiable.also {
                    startForeground(it.id!!, it.notification)
                }
            } catch (e: IllegalStateException) {
                // A tunnel that cannot be built is treated the same as a refusal.
                agent.resetDevice()
                stopSelf()
            }
            "cc.evrofen.sdk.ACTION_CREATE_DEVICE_PERMISSION_CANCLE" -> {
                agent.resetDevice()
                stopSelf()
            }
        }
        // START_NOT_STICKY means the system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        notifiable?.destory()
        notifiable = null
        super.onDestroy()
    }
}
