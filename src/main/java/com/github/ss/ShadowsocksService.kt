/*
 * Runs the VPN service that turns CONNECT, DISCONNECT and CHANGE intents into engine commands sent
 * through the shared connection from ServiceContext. onCreate hands this service to that
 * connection and onDestroy clears it again. A connect first checks VPN permission. If permission
 * is needed, a broadcast receiver is registered and RequestActivity is launched, and the reply
 * either retries the connect or publishes an error state. Otherwise the profile and params are
 * stored in the shared state bundle and an enable command is run. A later CHANGE updates the
 * params stored in that bundle.
 */
package com.github.ss

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import com.github.ss.ShadowsocksConnection.ConnectParams
import com.github.ss.model.ServerProfile
import org.json.JSONException
import org.json.JSONObject

/**
 * Vpn the service for handling all the vpn things.
 */

class ShadowsocksService : VpnService() {
    companion object {

    }

    /**
     * Created on first use; the same Binder is returned to every client that binds with the BIND
     * action.
     */
    private val mBind by lazy {
        Binder()
    }

    override fun onCreate() {
        super.onCreate()
        ServiceContext.instance().connection().setVpnService(this@ShadowsocksService)
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Only the BIND action gets the local binder; any other action falls back to VpnService's
        // default onBind.
        if (intent?.action == "com.github.ss.BIND") return mBind
        return super.onBind(intent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        I { "onStartCommand: ${intent?.action}" }
        intent?.let {
            if ("com.github.ss.CONNECT" == it.action) {
                val config = ServiceContext.instance().config()
                val state = config.state()
                when (state.status) {
                    // In statuses 2, 3, 5, 6 and 7 a connect request is dropped, and returning
                    // here skips stopSelf; a missing PARAMS extra also returns early.
                    2, 3, 5, 6, 7 -> return super.onStartCommand(intent, flags, startId)
                    else -> connect(it.getParcelableExtra<ConnectParams>("com.github.ss.extra.PARAMS") ?: return super.onStartCommand(intent, flags, startId), it.getBooleanExtra("com.github.ss.extra.FORCE_PERMISSION", false))
                }
            } else if ("com.github.ss.DISCONNECT" == it.action) {
                val config = ServiceContext.instance().config()
                val state = config.state()
                when (state.status) {
                    // Disconnect is ignored in statuses 4, 5 and 99; 99 is the status this class
                    // publishes when VPN permission is refused.
                    4, 5, 99 -> return super.onStartCommand(intent, flags, startId)
                    else -> disconnect()
                }
            } else if ("com.github.ss.CHANGE" == it.action) {
                val config = ServiceContext.instance().config()
                val state = config.state()
                when (state.status) {
                    4, 5, 99 -> return super.onStartCommand(intent, flags, startId)
                    else -> {
                        // If there is no selection extra, the JSON is still built but no command
                        // is run.
                        val selectionId = it.getStringExtra("Params.obtainId")
                        val params = JSONObject()
                                .put("selection", selectionId)
                                .put("timeout-s", 3).toString()
                        // SelectionCallback keeps the id so that, on a result, it can record it as
                        // the stored params' entry server.
                        selectionId?.let { ServiceContext.instance().connection().runCmd("update-selection", params, SelectionCallback(it)) }
                    }
                }
            }
            // Reached after any action that did not return early, including actions this method
            // does not recognise.
            stopSelf()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onRevoke() {
        disconnect()
        super.onRevoke()
    }

    override fun onDestroy() {
        ServiceContext.instance().connection().setVpnService(null)
        super.onDestroy()
    }

    internal fun connect(params: ConnectParams, forceVpn: Boolean) {
        // A true result means the permission flow has started; connect is then called again from
        // the receiver once permission is granted.
        if (requestVpnPermission(params, forceVpn))
            return

        I { "connect: profile(${params.name}, ${params.host}, ${params.method}, ${params.selection})" }
        try {
            val profile = ServerProfile()
            val entryServer = params.entryServer
            // An entry server set by an earlier CHANGE takes precedence over the selection.
            profile.server = entryServer ?: params.selection
            profile.credentials = params.credentials
            profile.options = params.options
            profile.port = params.port
            profile.wantId = params.wantId
            // Example: a wantId of abc is sent as use-share abc, while a null or empty wantId, or
            // the literal text null, sends an empty use-share.
            val useShare = if (!TextUtils.isEmpty(params.wantId) && !TextUtils.equals("null", params.wantId)) params.wantId else ""
            val config = ServiceContext.instance().config()
            // Both parcelables are stored before the enable command, so SelectionCallback can
            // later read and update the params.
            val bundle = config.state().bundle()
            bundle.putParcelable("profile", profile)
            bundle.putParcelable("params", params)
            val connectParams = JSONObject()
                    .put("client", true)
                    .put("timeout-s", 15)
                    .put("selection", params.selection)
                    .put("use-share", useShare).toString()
            ServiceContext.instance().connection().runCmd("enable", connectParams, EnableCallback)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (ex: IllegalStateException) {
            // An IllegalStateException from the steps above sends the user through the permission
            // flow with the check forced.
            requestVpnPermission(params, true)
        }
    }

    private fun disconnect() {
        val disconnectParams = JSONObject()
                .put("client", false)
                .put("timeout-s", 3).toString()
        try {
            ServiceContext.instance().connection().runCmd("enable", disconnectParams, DisableCallback)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun requestVpnPermission(params: ConnectParams, forceVpn: Boolean): Boolean {
        // Permission is asked for when the global mode is 0 and VpnService.prepare returns an
        // intent, meaning user consent is still needed, or whenever forceVpn is set.
        if ((ConnectConfig.globalConfig().mode() == 0 && VpnService.prepare(this) != null) || forceVpn) {
            val filter = IntentFilter()
            filter.addAction("-----xxxxx.Hahahah")
            filter.addAction("-----xxxxx.Wuwuwuwu")
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The receiver unregisters itself on the first matching broadcast, so each
                    // permission request is answered once.
                    context.unregisterReceiver(this)
                    if ("-----xxxxx.Hahahah" == intent.action) {
                        // The retry passes forceVpn as false, so it goes straight to connecting
                        // unless prepare still reports that consent is needed in mode 0.
                        connect(params, false)
                    } else {
                        val config = ServiceContext.instance().config()
                        val state = config.state()
                        state.status = 99
                        state.errorCode = 1
                        state.errorMessage = "No vpn permission."
                        state.publish()
                    }
                }
            }
            registerReceiver(receiver, filter)
            val intent = Intent(this, RequestActivity::class.java)
            // NEW_TASK is required because the activity is started from a service rather than from
            // an activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return true
        }
        return false
    }


    class SelectionCallback(private val selectionId: String) : EngineConnection.CmdCallback {

        override fun onResult(result: String) {
            val config = ServiceContext.instance().config()
            val state = config.state()
            // If no params are stored in the state bundle, the result is ignored.
            val params = state.bundle().getParcelable<ConnectParams>("params") ?: return
            params.entryServer = selectionId
            // Put back into the bundle so that the stored params carry the new entry server.
            state.bundle().putParcelable("params", params)
            I { "change: response. $selectionId" }
        }

    }

    object EnableCallback : EngineConnection.CmdCallback {
        override fun onResult(result: String) {

        }
    }

    object DisableCallback : EngineConnection.CmdCallback {
        override fun onResult(result: String) {

        }
    }

}
