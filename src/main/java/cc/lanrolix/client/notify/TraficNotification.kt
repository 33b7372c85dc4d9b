/*
 * Shows an ongoing notification with live send and receive speeds and totals. The constructor
 * subscribes to the engine's statistics.client updates and posts an all-zero notification at once.
 * Each update then goes to updateTraffic, which builds the view, the notification and the id
 * lazily on first use and re-posts under the same id afterwards. The manager, id counter, channel
 * settings and tap intent come from the NotificationMgr found among the SDK listeners, so that
 * listener must be registered before this class is used.
 */
package cc.lanrolix.client.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.util.SizeFormatter
import app.network.Notifiable

import cc.evrofen.sdk.Engine
import cc.evrofen.sdk.EngineSub
import cc.evrofen.sdk.Sdk
import cc.lanrolix.client.App
import cc.lanrolix.client.R

import org.json.JSONObject

class TraficNotification(val context:Context) : Notifiable {
    /**
     * Created once by updateTraffic and reused, so later updates only change its four text fields.
     */
    var remoteViews : RemoteViews?=null
    /**
     * Null until the notification has been posted; after that, updates re-post under this id
     * without creating the channel again.
     */
    var notificationId : Int? = null
    @JvmField
    var notification: Notification? = null

    override fun getNotification() = notification

    override fun getId():Int?{
        return notificationId
    }
    var subscription:EngineSub?=null
    init {
        val sdk = Sdk.instance!!
        val engineClient=sdk.engineInstance
        // The callback expects a JSON object holding a remote object; its sendBps, recvBps, send
        // and recv fields default to 0 when absent, and values that are not JSON objects are
        // ignored.
        var subId = engineClient.subscribe(engineClient.clientHandle, engineClient.shareHandle,"statistics.client", true,
                1000, 30*1000, Engine.SubCallback({_, value ->
            if(value is JSONObject) {
                val args = value.getJSONObject("remote")
                if (args != null) {
                    updateTraffic(args.optLong("sendBps", 0), args.optLong("recvBps", 0),
                            args.optLong("send", 0), args.optLong("recv", 0))
                }
            }
        }))
        // A returned id of 0 means no subscription was made, so nothing is kept for destory to
        // release.
        subscription = if(subId == 0L) null else EngineSub(engineClient.clientHandle, subId)
        // Posts the notification immediately with zeros instead of waiting for the first
        // statistics update.
        updateTraffic(0,0,0,0)
    }


    fun updateTraffic(sendSpeed: Long, recvSpeed: Long, sendTotal: Long, recvTotal: Long){

        val sdk = Sdk.instance!!
        // Throws if no listener named NotificationMgr is registered, because the null from
        // firstOrNull is cast to a non-null type.
        val nmgr = sdk.listeners.firstOrNull { it.name == "NotificationMgr" } as NotificationMgr
        if(remoteViews == null){
            val remoteViews = RemoteViews(context.packageName, R.layout.lay_state_not).also { this.remoteViews = it }
            val  enterIntent = nmgr.getEnterIntent(App.EnterReason.Trafic)
            // A tap anywhere on contentPanel opens the splash screen with reason Trafic; request
            // code and flags are both 0.
            var pendingIntent = PendingIntent.getActivity(nmgr.app, 0, enterIntent,
                    0)
            remoteViews.setOnClickPendingIntent(R.id.contentPanel, pendingIntent)
        }
        remoteViews?.setTextViewText(R.id.sendTotal, SizeFormatter.formatSize(sendTotal))
        remoteViews?.setTextViewText(R.id.sendSpeedTxt, SizeFormatter.formatSize(sendSpeed))
        remoteViews?.setTextViewText(R.id.recvTotal, SizeFormatter.formatSize(recvTotal))
        remoteViews?.setTextViewText(R.id.recvSpeedTxt, SizeFormatter.formatSize(recvSpeed))
        if (notification == null) {
            // Built once on channel importent, ongoing and alerting only once, so the repeated
            // re-posts don't alert again.
            notification = NotificationCompat.Builder(context, "importent")
                    .setAutoCancel(false)
                    .setSmallIcon(R.mipmap.icon_notif)
                    .setOngoing(true).setOnlyAlertOnce(true)
                    .setContent(remoteViews)
                    .build()
        }
        if (notificationId == null) {
            notification!!.let { notification ->
                if (nmgr.notificationManager == null) nmgr.notificationManager= NotificationManagerCompat.from(nmgr.app)
                nmgr.notificationManager?.apply {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        // If the channel settings lack importent, this leaves the apply block
                        // before an id is assigned, so nothing is posted and the next update tries
                        // again.
                        val config = nmgr.channelConfigs.get("importent")?:return@apply
                        val channel = NotificationChannel(
                                "importent",
                                Sdk.instance!!.appInfo.appLabel,
                                config.importance
                        )
                        channel.enableVibration(config.vibration)
                        channel.enableLights(config.lights)
                        createNotificationChannel(channel)
                    }
                    // Takes the next value of the shared counter, for example 1 when this is the
                    // first notification posted through it.
                    notificationId = (++nmgr.notificationCounter)
                    notify(notificationId!!, notification)
                }
            }
        } else {
            // Re-posting with the existing id replaces the shown notification instead of adding
            // another.
            notification!!.apply {
                if (nmgr.notificationManager == null) nmgr.notificationManager=NotificationManagerCompat.from(nmgr.app)
                nmgr.notificationManager?.notify(notificationId!!, this)
            }
        }
    }

    override fun destory(){
        // Destroys the native subscription at most once, since subId is zeroed right after.
        subscription?.let { if (it.subId != 0L) { it.destory(it.nativePtr, it.subId); it.subId = 0L } }
        subscription = null
        // Cancels only if a notification was posted. Clearing the id, views and notification lets
        // a later updateTraffic rebuild them and take a fresh id.
        notificationId?.let {
            val sdk = Sdk.instance!!
            val nmgr = sdk.listeners.firstOrNull { it.name == "NotificationMgr" } as NotificationMgr
            val notificationId = this.notificationId!!
            nmgr?.run {
                notificationManager?.apply {
                    cancel(notificationId)
                }
            }
            this@TraficNotification.notificationId = null
        }
        remoteViews = null
        notification = null
    }
}
