/*
 * Runs the main screen after login: a drawer-and-toolbar layout whose side-menu clicks go to
 * HomeClickListener by index, plus a notice popup placed under the toolbar. Each onResume
 * subscribes SDK event monitors and then calls the same handler once at once, so state that is
 * already set is handled as well. The handlers keep the user on the screen only while logged in,
 * refresh the account and traffic views, process pending confirms, and show a dialog when a forced
 * upgrade is set. onPause releases those monitors, so subscriptions live only while the screen is
 * resumed. The host callbacks feed the connect panel the user's traffic and open the account
 * screen.
 */
package cc.lanrolix.client.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.change.EnvInfoLongClickListener
import app.change.HomeToggleListener
import app.popup.MessagePopup
import app.util.SizeFormatter
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.UpgradeInfo
import cc.evrofen.sdk.User
import cc.evrofen.sdk.UserConfirm
import cc.evrofen.sdk.UserMission
import cc.lanrolix.client.R
import cc.lanrolix.client.utils.ErrorUtils

class HomeActivity : BaseActivity(), cc.lanrolix.client.fragment.ConnectFragment.ConnectHost {

    companion object {
        @JvmStatic
        fun closeDrawerIfOpen(activity: HomeActivity) {
            if (activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                // Closing is delayed by 500 ms through the activity's handler, and only when the
                // start-side drawer is open at call time.
                activity.requireHandler().postDelayed(activity.closeDrawerTask, 500)
            }
        }

        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * The share switch in the drawer (tv_share toggles it). The SDK offers the app no call that
         * turns sharing on or off, so a change has nothing to start.
         */
        @JvmStatic
        fun onToggleCheckedChanged() {
        }
    }

    /**
     * Finds the drawer again when it runs, so a missing view just skips the close; onDestroy sets
     * this to null.
     */
    var closeDrawerTask: Runnable? = Runnable {
        findViewById<DrawerLayout>(R.id.drawer_layout)?.closeDrawer(GravityCompat.START)
    }

    fun checkConfirms() {
        // Confirms are not processed while a forced upgrade is pending
        if (sdk.activeEnv?.upgradeInfo?.policy != UpgradeInfo.Policy.Force) {
            // Hands three confirm types to the two-argument checkConfirms, with a callback that
            // accepts each one; checkForceUpgrade covers the Force case that this branch skips.
            checkConfirms(
                arrayOf(UserConfirm.Type.RewardRegister, UserConfirm.Type.NewNotice, UserConfirm.Type.RewardMission),
                ProcessConfirmCallback
            )
        }
    }

    fun checkForceUpgrade() {
        if (sdk.activeEnv?.upgradeInfo?.policy == UpgradeInfo.Policy.Force) {
            // Runs on every EnvArgsUpdated event as well as on resume, whenever the policy is
            // Force.
            ErrorUtils.updateVersionUpgradeDialog(this, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
        setContentView(R.layout.activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        // The title is blanked before the toolbar becomes the action bar, so no default title is
        // shown.
        setSupportActionBar(findViewById(R.id.toolbar))

        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        // syncState puts the toggle icon in line with the drawer's current open or closed state.
        toggle.syncState()

        findViewById<SwitchCompat>(R.id.share).setOnCheckedChangeListener(HomeToggleListener.INSTANCE)

        findViewById<TextView>(R.id.app_route).visibility = View.GONE

        // side
        findViewById<TextView>(R.id.tv_register_login).setOnClickListener(HomeClickListener(0, this))
        findViewById<View>(android.R.id.background).setOnClickListener(HomeClickListener(1, this))
        findViewById<TextView>(R.id.setting).setOnClickListener(HomeClickListener(2, this))
        // The setting entry keeps its click listener but is hidden from the menu.
        val settingView = findViewById<TextView>(R.id.setting)
        settingView.visibility = View.GONE
        findViewById<TextView>(R.id.about).setOnClickListener(HomeClickListener(3, this))

        findViewById<AppCompatImageButton>(R.id.iv_faq).setOnClickListener(HomeClickListener(4, this))
        findViewById<AppCompatImageButton>(R.id.iv_invite).setOnClickListener(HomeClickListener(5, this))

        findViewById<TextView>(R.id.account).setOnClickListener(HomeClickListener(6, this))
        findViewById<TextView>(R.id.tv_share).setOnClickListener(HomeClickListener(7, this))
        // The environment-info long press is wired only when the active environment is named
        // "dev"; with no environment it is skipped.
        if (sdk.activeEnv?.envName == "dev") {
            findViewById<TextView>(R.id.setting).setOnLongClickListener(EnvInfoLongClickListener(this))
        }

        noticeCallback = { notice, done ->
            val popup = MessagePopup(this, notice.title, notice.content) { done?.invoke() }
            val anchor = findViewById<Toolbar>(R.id.toolbar)
            val window = popup.popupWindow
            if (window != null && !window.isShowing) {
                // 10dp below the toolbar
                val resources = popup.activity.getApp().resources
                // Converts 10dp to pixels and rounds to the nearest: with a density of 2.75, 27.5
                // + 0.5 gives 28 px.
                window.showAsDropDown(anchor, 0, (resources.displayMetrics.density * 10f + 0.5f).toInt())
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always closes this screen and consumes the key, instead of the default
            // handling.
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()


        // Monitors are made anew on each resume and released in onPause, so subscribing here does
        // not stack across resumes.
        createMonitor { event ->
            checkLoginOrRedirect()
        }.subscribe(Event.Type.UserLoginStateUpdated)
        // The login check runs first, so a logged-out user is sent to AccountActivity before the
        // other views are refreshed.
        checkLoginOrRedirect()

        val userMonitor = createMonitor { event ->
            updateUserViews()
        }
        userMonitor.subscribe(Event.Type.UserArgsUpdated)
        userMonitor.subscribe(Event.Type.UserSubscriptionUpdated)
        userMonitor.subscribe(Event.Type.UserLoginStateUpdated)
        updateUserViews()

        createMonitor { event ->
            checkConfirms()
        }.subscribe(Event.Type.UserConfirmCreated)
        checkConfirms()

        createMonitor { event ->
            checkForceUpgrade()
        }.subscribe(Event.Type.EnvArgsUpdated)
        checkForceUpgrade()

        // Asset sync starts only for a logged-in user, using the SDK engine handle and the user's
        // own handle.
        if (user.isLogin) {
            user.assetsStartSync(user.sdk.engineHandle, user.handle)
        }

        val mission = user.getMission(UserMission.Type.Signin)
        // The sign-in mission is applied on each resume while its state is still NotComplete.
        if (mission != null && mission.state == UserMission.State.NotComplete) {
            applyMission(UserMission.Type.Signin)
        }
    }

    fun checkLoginOrRedirect() {
        if (!user.isLogin) {
            AccountActivity.start(this, AccountActivity.Mode.New)
            // Finishing here removes the home screen, so going back from the account screen does
            // not return to it.
            finish()
        }
    }

    fun updateUserViews() {
        findViewById<TextView>(R.id.tv_register_login).visibility =
            if (user.loginTypeValue == User.LoginType.Guest) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.account).visibility =
            if (user.loginTypeValue == User.LoginType.Guest) View.GONE else View.VISIBLE
        findViewById<TextView>(android.R.id.text1).text =
            if (user.loginTypeValue == User.LoginType.Guest) getString(R.string.side_menu_guest) else user.loginIdText
        // With no asset loaded, the traffic view shows the formatted size of 0.
        findViewById<TextView>(R.id.tv_traffic).text = SizeFormatter.formatSize(user.asset?.availableNu ?: 0L)
    }

    override fun onDestroy() {
        closeDrawerTask = null
        super.onDestroy()
    }

    override fun onPause() {
        // Monitors are released before super.onPause, in pairs with their creation in onResume.
        releaseMonitors()
        super.onPause()
    }

    override fun getTag(): String {
        return "HomeActivity"
    }

    /** The old connect panel's "learn more" on too little traffic: the register/login screen. */
    override fun requestAccount() = AccountActivity.start(this, AccountActivity.Mode.Bind)

    /**
     * The old connect panel checks the user's traffic before it connects; it takes less than -1
     * as too little, which here is what the main panel judges so: no traffic left and no VIP.
     */
    override fun setTrafficListener(l: cc.lanrolix.client.fragment.ConnectFragment.TrafficListener) {
        val asset = user.asset
        // && binds tighter than ||, so -2.0 goes out for a null asset, or for 0 traffic with
        // vipLevel 0. With 0 traffic and vipLevel 1 it sends 0.0, and with 500 traffic it sends
        // 500.0.
        l.currentNu(if (asset == null || asset.availableNu <= 0 && asset.vipLevel <= 0) -2.0 else asset.availableNu.toDouble())
    }
}
