/*
 * Tracks whether asset protection is running and holds the notification state that notifications
 * share. On construction it registers itself as an SDK listener, which is how TraficNotification
 * finds it by name. It also subscribes a monitor to engine client state events, and that monitor
 * sets or clears protectActive. Besides that it builds the intent a notification tap uses to
 * reopen the app, and keeps the shared manager, id counter and channel settings.
 */
package cc.lanrolix.client.notify

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent

import androidx.core.app.NotificationManagerCompat

import app.network.Named

import cc.evrofen.sdk.EngineClient
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.Sdk
import cc.lanrolix.client.App
import cc.lanrolix.client.activity.SplashScreenActivity

class NotificationMgr(val app: App, sdk : Sdk) : Named {
    /**
     * Must match the name TraficNotification looks for in sdk.listeners, or its lookup and cast
     * fail.
     */
    override fun getName() = "NotificationMgr"
    fun getEnterIntent(reason: App.EnterReason) : Intent {
        // Restarts the task rooted at the splash screen and adds three extras: the active env name
        // (null when no env is active), the user id and the reason as a string.
        val to = Intent.makeRestartActivityTask(ComponentName(app, SplashScreenActivity::class.java))
        run {
            val sdk = Sdk.instance!!
            val env = sdk.activeEnv
            to.putExtra("env", env?.envName)
            to.putExtra("user", sdk.user.userId)
            to.putExtra("enterReason", reason.toString())
        }
        return to
    }

    init {
        sdk.addListener(this)
        sdk.createMonitor { event->
            val data = event.d
            when(data){
                is Event.EngineClientStateUpdated->when(data.toState){
                    // Disable or Error clears the flag; the if only skips a write when it is
                    // already false.
                    EngineClient.State.Disable, EngineClient.State.Error->if(protectActive){
                        protectActive = false
                    }
                    EngineClient.State.Established-> {
                        val info = data.assetProtectInfo
                        // Established sets the flag only when the asset protect state is
                        // RuningProtect; any other state, including null info, clears it.
                        when(info?.state){
                            EngineClient.AssetProtectState.RuningProtect->if(!protectActive) {
                                protectActive = true
                            }
                            else->if(protectActive){
                                protectActive = false
                            }
                        }
                    }
                    else->null
                }
                else->null
            }
        }.subscribe(Event.Type.EngineClientStateUpdated)
    }
    var protectActive : Boolean = false

    var notificationManager : NotificationManagerCompat?=null
    /**
     * Incremented before each id is handed out, so the first notification posted through it gets
     * id 1.
     */
    var notificationCounter:Int = 0

    data class Chanel(val importance:Int, val vibration:Boolean, val lights:Boolean)
    /**
     * Channel settings keyed by channel id; TraficNotification reads the importent entry when it
     * creates its channel on Android O and later.
     */
    val channelConfigs : Map<String, Chanel> = mapOf(
            "importent" to Chanel(NotificationManager.IMPORTANCE_HIGH, false, false),
            "message" to Chanel(NotificationManager.IMPORTANCE_HIGH, false, false)
    )
}
