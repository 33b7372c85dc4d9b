/*
 * Shows the signed-in account's name and remaining traffic, and offers a logout button that calls
 * user.logout with the SDK engine handle and the user handle and then closes the screen. On each
 * resume, a monitor subscribed to user argument, subscription and login-state events re-runs
 * refreshUserInfo. refreshUserInfo is also called once directly, so the labels are filled before
 * any event arrives. onPause releases the monitors.
 */
package cc.lanrolix.client.activity

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import app.util.SizeFormatter
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.User
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle
import cc.lanrolix.client.view.ConfigItemView

class AccountManagerActivity : BaseActivity() {
    override fun getTag() = "AccountManagerActivity"

    enum class ManagerFor { Bind, New }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.anim_activity_id0v1, R.anim.anim_activity_id1v0)
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, getTitle()) { finish() }
        setContentView(R.layout.activity_account_manager)

        findViewById<ConfigItemView>(R.id.logout).setOnClickListener {
            user.logout(user.sdk.engineHandle, user.handle)
            finish()
        }
    }

    override fun onPause() {
        releaseMonitors()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        // A new monitor is created on every resume; it is paired with releaseMonitors in onPause.
        createMonitor {
            refreshUserInfo()
        }.apply {
            subscribe(Event.Type.UserArgsUpdated)
            subscribe(Event.Type.UserSubscriptionUpdated)
            subscribe(Event.Type.UserLoginStateUpdated)
        }
        refreshUserInfo()
    }

    fun refreshUserInfo() {
        findViewById<AppCompatTextView>(R.id.tv_username).setText(
            if (user.loginTypeValue == User.LoginType.Guest) {
                getString(R.string.guest_user)
            } else {
                user.loginIdText
            })

        // When asset is null, the traffic line shows a size of zero.
        val userState = user.asset
        val currentTraffic = findViewById<AppCompatTextView>(R.id.tv_traffic)
        currentTraffic.text = SizeFormatter.formatSize(userState?.availableNu ?: 0L)
    }
}
