/*
 * Runs the sign-in screen in one of two modes, read from an ordinal intent extra. Bind routes
 * provider logins to external binding, and New routes them to external login; the mode also sets
 * the register button's label. Each button gets an AccountClickListener with an action code. Login
 * work passes through runLoginOp, which keeps the single pending Operation in operation, disables
 * the inputs while it runs, and on completion shows the error or opens HomeActivity and finishes.
 * The back key cancels a pending operation. The monitors registered on resume also send the user
 * home on a login-state change.
 */
package cc.lanrolix.client.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.Operation
import cc.evrofen.sdk.User
import cc.lanrolix.client.R
import cc.lanrolix.client.view.RippleView

class AccountActivity : BaseActivity() {
    /**
     * Passed between activities as an ordinal, so order matters: Bind is 0 and New is 1. A missing
     * extra reads as 0 and yields Bind.
     */
    enum class Mode {
        Bind,
        New
    }

    lateinit var mode: Mode

    /**
     * Non-null while a login operation runs; it is cleared on completion, on back or on destroy,
     * and updateButtonStates reads it.
     */
    private var operation: Operation? = null
    override fun getTag() = "AccountActivity"

    companion object {
        @JvmStatic
        fun start(context: Context, mode: Mode) {
            var intent = Intent(context, AccountActivity::class.java)
            intent.putExtra("mode", mode.ordinal)
            context.startActivity(intent)
        }

        /**
         * A null operation returns without touching the UI. Otherwise the inputs stay disabled
         * until the run callback clears operation, and then the error is fetched. A non-null error
         * is shown and the screen stays; no error opens home and finishes.
         */
        fun runLoginOp(activity: AccountActivity, op: Operation?) {
            if (op == null) {
                return
            }

            activity.operation = op
            activity.updateButtonStates()
            op.run { _ ->
                activity.operation = null
                activity.updateButtonStates()

                val error = op.fetchError()
                if (error != null) {
                    activity.showError(error)
                } else {
                    HomeActivity.start(activity)

                    activity.finish()
                }
            }
        }

        fun loginWith(activity: AccountActivity, provider: String) {
            val op = when (activity.mode) {
                // The provider name and the true flag are passed through unchanged; only the mode
                // picks between login and bind.
                Mode.New -> activity.user.startExternalLogin(provider, true, activity)
                Mode.Bind -> activity.user.startExternalBind(provider, true, activity)
            }

            runLoginOp(activity, op)
        }

        /**
         * Called by the EnvArgsUpdated monitor so the upgrade check runs again after environment
         * arguments change.
         */
        private fun refreshUpgradeCheck(activity: AccountActivity) {
            activity.checkForcedUpgrade()
        }
    }

    private fun updateButtonStates() {
        // The shadow, the loading view and all five inputs follow one condition, operation ==
        // null, so they are blocked or released together.
        findViewById<View>(R.id.view_shadow).visibility =
            if (operation == null) View.GONE else View.VISIBLE

        loadingView?.visibility =
            if (operation == null) View.GONE else View.VISIBLE

        findViewById<TextView>(R.id.tv_facebook).isEnabled = operation == null
        findViewById<TextView>(R.id.tv_google).isEnabled = operation == null
        findViewById<Button>(R.id.btn_register).isEnabled = operation == null
        findViewById<Button>(R.id.btn_login).isEnabled = operation == null
        findViewById<Button>(R.id.btn_guest).isEnabled = operation == null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Indexes Mode.values() by the ordinal written in start.
        mode = Mode.values()[intent.getIntExtra("mode", 0)]

        overridePendingTransition(R.anim.none, R.anim.anim_alpha_out)

        setContentView(R.layout.activity_account)
        // Must come before updateButtonStates, which sets loadingView's visibility.
        createLoadingView()

        // Action codes 0 to 4 select facebook, google, register, login and guest in
        // AccountClickListener.
        findViewById<TextView>(R.id.tv_facebook).setOnClickListener(
            AccountClickListener(
                0,
                this
            )
        )

        findViewById<TextView>(R.id.tv_google).setOnClickListener(
            AccountClickListener(
                1,
                this
            )
        )
        findViewById<Button>(R.id.btn_register).apply {
            setOnClickListener(
                AccountClickListener(
                    2,
                    this@AccountActivity
                )
            )
            text = getString(
                when (mode) {
                    Mode.Bind -> R.string.bind
                    Mode.New -> R.string.register
                }
            )
        }
        findViewById<Button>(R.id.btn_login).setOnClickListener(AccountClickListener(3,
            this@AccountActivity))
        findViewById<Button>(R.id.btn_guest).apply {
            // The guest button is hidden only when the user is already logged in as a guest.
            visibility =
                if (user.loginTypeValue == User.LoginType.Guest && user.isLogin) View.GONE else View.VISIBLE
            setOnClickListener(
                AccountClickListener(4,
                    this@AccountActivity)
            )
        }

        findViewById<RippleView>(R.id.rippleView).startAnim()
        findViewById<RippleView>(R.id.rippleView1).startAnim()
        findViewById<RippleView>(R.id.rippleView2).startAnim()
        // Syncs the controls with the empty operation so they start enabled.
        updateButtonStates()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a pending operation, back releases it and stays on screen; otherwise it
            // finishes. Either way back is consumed.
            val pending = operation
            if (pending != null) {
                pending.release()
                operation = null
                updateButtonStates()
            } else {
                finish()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Releases any pending operation before the activity is torn down.
        operation?.release()
        operation = null
        super.onDestroy()
    }

    override fun onPause() {
        releaseMonitors()
        super.onPause()
    }

    /**
     * The login and environment monitors are recreated on each resume (onPause releases them), and
     * the upgrade check runs at once, since the environment may have changed while paused.
     */
    override fun onResume() {
        super.onResume()

        // Fires on login-state updates from any source, not only runLoginOp, and leaves for home
        // once the user is logged in.
        val loginMonitor = sdk.createMonitor {
            if (user.isLogin) {
                HomeActivity.start(this)

                finish()
            }
        }

        monitors += loginMonitor

        loginMonitor.subscribe(Event.Type.UserLoginStateUpdated)

        createMonitor {
            refreshUpgradeCheck(this)
        }.subscribe(Event.Type.EnvArgsUpdated)

        checkForcedUpgrade()
    }
}
