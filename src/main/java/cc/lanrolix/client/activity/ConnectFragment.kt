/*
 * Shows the connection screen: a tappable state view whose look follows the SDK engine state, the
 * selected country with its flag, and links to other activities. Each resume adds monitors that
 * redraw the state on EngineClientStateUpdated events and refresh the country on user events, and
 * draws both once right away; onPause calls disposeMonitors. Taps go to doEnable, which turns the
 * engine state and the user's expectation into a start or stop request through setExpectEnable.
 * lastEngineState caches the last drawn state, so events that bring no change skip all view work.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import app.network.BaseSdkFragment
import app.network.CountryNames
import app.sdk.clear.ClearDataListener

import cc.evrofen.sdk.Engine
import cc.evrofen.sdk.EngineClient
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.Sdk
import cc.evrofen.sdk.Sdk.EngineUseState
import cc.evrofen.sdk.plugin.debug.ShowDialogCallback
import cc.lanrolix.client.R
import cc.lanrolix.client.view.ConnectStateView
import cc.lanrolix.client.view.dialog.CustomDialogFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class ConnectFragment : BaseSdkFragment() {
    /**
     * Because this starts at Disable, a first reading of Disable draws nothing, so the view keeps
     * the layout's own look.
     */
    private lateinit var lastEngineState: EngineUseState

    init {
        this.lastEngineState = EngineUseState.Disable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_connect, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A new view starts from the layout's look, drawn as Disable.
        lastEngineState = EngineUseState.Disable
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Opens MissionActivity only while the fragment is attached to an activity; otherwise the
        // click is ignored.
        this.requireView().findViewById<View>(R.id.upgrade).setOnClickListener(View.OnClickListener {
            val activity = this.activity
            if (activity != null) {
                activity.startActivity(Intent(activity, MissionActivity::class.java))
            }
        })
        this.requireView().findViewById<View>(R.id.connect_state_view).setOnClickListener {
            doEnable()
        }
        this.requireView().findViewById<View>(R.id.ll_select_country).setOnClickListener {
            // The elvis return drops the click when the fragment has no activity.
            val activity = activity ?: return@setOnClickListener
            activity.startActivity(Intent(activity, AddServerActivity::class.java))
        }

        // debug-only shortcuts: clear data / dump engine state
        if (sdk.debug) {
            // A long press on the country row asks for confirmation, and OK hands the click to
            // ClearDataListener. The message ends with the active environment's name, and string
            // concatenation prints "null" when there is none.
            this.requireView().findViewById<View>(R.id.ll_select_country).setOnLongClickListener {
                val activity = this.activity!!

                AlertDialog.Builder(activity).setMessage(
                        "点击确定将清除数据，清除后请重新打开应用" + "\n当前选择：" + Sdk.instance.getActiveEnv()?.envName
                ).setPositiveButton(android.R.string.ok, ClearDataListener(Sdk.instance)).setNegativeButton(
                        android.R.string.cancel, null
                ).show()
                true
            }

            this.requireView().findViewById<View>(R.id.upgrade).setOnLongClickListener {
                val activity = this.activity!!
                val dialog = AlertDialog.Builder(activity)
                        .setTitle("Debug Log")
                        .setMessage("Dumping...")
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                // The command is issued before the dialog is shown. The dialog goes to
                // ShowDialogCallback, so "Dumping..." stays until that callback changes it.
                val engineInst = Sdk.instance.getEngineInstance()
                val callback = ShowDialogCallback(dialog)
                // The query-state command runs on the engine's client and share handles. Its
                // result reaches the dialog through CmdCallback wrapping the ShowDialogCallback.
                engineInst.executeCmd(engineInst.clientHandle, engineInst.shareHandle, "query-state", null, Engine.CmdCallback(engineInst.clientHandle, callback))
                dialog.show()
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        disposeMonitors()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // The state is redrawn for every event this monitor receives, before the payload is looked
        // at. So each EngineClientStateUpdated event refreshes the view whatever its toState or
        // error is.
        val monitor = this.addMonitor { ev: Event ->
            this@ConnectFragment.updateLogicState()

            val data = ev.d
            if (data is Event.EngineClientStateUpdated && data.toState == EngineClient.State.Established) {
                val info = data.assetProtectInfo
                if (info?.state === EngineClient.AssetProtectState.RuningProtect) {
                    // no extra feedback while asset protection is running
                }
            }
            if (data is Event.EngineClientStateUpdated && data.toState == EngineClient.State.Error) {
                when (data.error) {
                    EngineClient.Error.AssetNotEnough -> {
                        // no extra feedback when the asset is not enough
                    }
                    else -> {}
                }
            }
        }
        monitor.subscribe(Event.Type.EngineClientStateUpdated)

        // Draws the current state now rather than waiting for the next event.
        this.updateLogicState()

        val userMonitor = this.addMonitor { ev: Event ->
            this@ConnectFragment.updateCountry()
        }
        userMonitor.subscribe(Event.Type.UserArgsUpdated)
        userMonitor.subscribe(Event.Type.UserSubscriptionUpdated)
        userMonitor.subscribe(Event.Type.UserLoginStateUpdated)

        // Fills in the country now, as no user event may arrive while the fragment is shown.
        this@ConnectFragment.updateCountry()
    }

    /**
     * Reads sdk.engineUseState and compares it with the cached state. The cache is updated before
     * any view is touched, and an unchanged state returns at once.
     */
    private fun updateLogicState() {
        val engineState = sdk.engineUseState
        if (engineState != lastEngineState) {
            this.lastEngineState = engineState
        } else {
            return
        }

        // Opening and Closing share one look: the progress animation runs, the view is not
        // connected, and the switching texts use the accent color. Disable and Established stop
        // the animation, and only Established sets connected with the success color and connected
        // texts.
        when (engineState) {
            EngineUseState.Disable -> {
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).pauseProgressAnim()
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setConnected(false)
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setTextAndTextColor(this.getString(R.string.state_disconnected), ResourcesCompat.getColor(this.resources, R.color.accent_color, activity?.theme))
                this.requireView().findViewById<AppCompatTextView>(R.id.tv_state_tips).text = this.getString(R.string.tips_disconnected)
            }
            EngineUseState.Opening -> {
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).startProgressAnim()
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setConnected(false)
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setTextAndTextColor(this.getString(R.string.state_switching), ResourcesCompat.getColor(this.resources, R.color.accent_color, activity?.theme))
                this.requireView().findViewById<AppCompatTextView>(R.id.tv_state_tips).text = this.getString(R.string.tips_switching)
            }
            EngineUseState.Established -> {
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).pauseProgressAnim()
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setConnected(true)
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setTextAndTextColor(this.getString(R.string.state_connected), ResourcesCompat.getColor(this.resources, R.color.color_SUCCESS, activity?.theme))
                this.requireView().findViewById<AppCompatTextView>(R.id.tv_state_tips).text = this.getString(R.string.tips_connected)
            }
            EngineUseState.Closing -> {
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).startProgressAnim()
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setConnected(false)
                this.requireView().findViewById<ConnectStateView>(R.id.connect_state_view).setTextAndTextColor(this.getString(R.string.state_switching), ResourcesCompat.getColor(this.resources, R.color.accent_color, activity?.theme))
                this.requireView().findViewById<AppCompatTextView>(R.id.tv_state_tips).text = this.getString(R.string.tips_switching)
            }
        }
    }

    /**
     * Does nothing when user.userSelection is null, so the last country shown stays. Otherwise it
     * sets the country name and loads the flag only for a non-empty URL. With an empty URL the
     * previous image is left unchanged.
     */
    private fun updateCountry() {
        val selection = user.userSelection
        if (selection != null) {
            val country = this.requireView().findViewById<AppCompatTextView>(R.id.tv_country)
            country?.text = CountryNames.getCountryName(selection, activity!!)

            val activity = this.activity!!
            val flagUrl = CountryNames.getFlagUrl(selection)
            val countryIcon = this.requireView().findViewById<AppCompatImageView>(R.id.iv_country)

            if (!TextUtils.isEmpty(flagUrl)) {
                val requestOptions = RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                // Glide shows the placeholder both while loading and on error.
                // DiskCacheStrategy.ALL keeps both the fetched data and the transformed image on
                // disk, and Priority.HIGH asks Glide to favour this request.
                Glide.with(activity).load(flagUrl).apply(requestOptions).into(countryIcon!!)
            }
        }
    }

    /**
     * In Disable or Closing with the expectation already true, a tap sends nothing. In those
     * states with no expectation, it checks the asset first. A missing or empty asset shows the
     * dialog; otherwise the expectation is set to true.
     */
    private fun doEnable() {
        val engineState = sdk.engineUseState

        // Opening and Established turn a tap into a stop request by clearing the expectation.
        // Disable and Closing fall through to a start request.
        when (engineState) {
            EngineUseState.Disable -> {}
            EngineUseState.Opening -> {
                if (this.user.isExpectEnable) {
                    this.user.setExpectEnable(user.sdk.engineHandle, user.handle, false)
                }
                return
            }
            EngineUseState.Established -> {
                if (this.user.isExpectEnable) {
                    this.user.setExpectEnable(user.sdk.engineHandle, user.handle, false)
                }
                return
            }
            EngineUseState.Closing -> {}
        }

        if (!this.user.isExpectEnable) {
            // Because && binds tighter than ||, this reads as: no asset, or (availableNu <= 0 and
            // vipLevel <= 0). For example, availableNu 0 with vipLevel 1 passes the check, while
            // availableNu 0 with vipLevel 0 shows the dialog.
            if (user.asset == null || user.asset!!.availableNu <= 0 && user.asset!!.vipLevel <= 0) {
                // An empty callback is passed, so the dialog leads to no further request from
                // here.
                CustomDialogFactory.showNuEnoughDialog(activity as BaseActivity, false) {
                }
                return
            }
            else{
                this.user.setExpectEnable(user.sdk.engineHandle, user.handle, true)
            }
        }
    }
}
