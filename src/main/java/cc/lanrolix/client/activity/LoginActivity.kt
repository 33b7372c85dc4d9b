/*
 * Runs a login screen that signs in by mail and password or through facebook or google, in a mode
 * read from the launching intent. Clicks go through LoginClickListener to the companion functions,
 * which check input, build an Operation on user and pass it to runAccountOp. runAccountOp shows a
 * loading view, runs the operation, then routes onward through navigateAfterLogin or shows an
 * error. onCreate must have set mode before any provider login runs.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import app.ui.toast.KeyboardHelper

import cc.evrofen.sdk.Error
import cc.evrofen.sdk.Operation
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle

class LoginActivity : BaseActivity() {
    private var mode: Mode? = null

    enum class Mode { Bind, Login }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.open_enter, R.anim.open_exit)
        // The extra is an ordinal of Mode: 0, also the default when absent, selects Bind and 1
        // selects Login; any other value throws when indexing.
        mode = Mode.values()[intent.getIntExtra("mode", 0)]

        // The toolbar back action runs the same routing as a successful login, so it also finishes
        // this screen.
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.text_login)) { navigateAfterLogin(this) }

        setContentView(R.layout.layout_login)
        createLoadingView()

        // Each integer picks the listener's action and must match the cases in
        // LoginClickListener.onClick.
        findViewById<TextView>(R.id.tv_facebook).setOnClickListener(LoginClickListener(0, this))
        findViewById<TextView>(R.id.tv_google).setOnClickListener(LoginClickListener(1, this))
        findViewById<Button>(R.id.btn_login).setOnClickListener (LoginClickListener(2, this))
        findViewById<View>(R.id.tv_forget_passwd).setOnClickListener(LoginClickListener(3, this))

        // The field is made focusable first so that requestFocus can succeed and the keyboard
        // opens on it.
        findViewById<AutoCompleteTextView>(R.id.et_mail).isFocusableInTouchMode = true
        findViewById<AutoCompleteTextView>(R.id.et_mail).isFocusable = true
        findViewById<AppCompatAutoCompleteTextView>(R.id.et_mail).requestFocus()
        KeyboardHelper.showKeyboard(this, findViewById(R.id.et_mail))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
            // space hides the keyboard.
            if (currentFocus?.windowToken != null) KeyboardHelper.hideKeyboard(this)
        }
        return super.onTouchEvent(event)
    }

    // Mail address with leading and trailing whitespace and control characters removed
    fun getTrimmedMail(): String {
        val contact = findViewById<AutoCompleteTextView>(R.id.et_mail).text.toString()
        var start = 0
        var end = contact.length - 1
        var foundLetter = false
        while (start <= end) {
            val idx = if (!foundLetter) start else end
            val blank = contact[idx] <= ' '
            if (!foundLetter) {
                if (!blank) foundLetter = true
                else start++
            } else {
                if (!blank) break
                else end--
            }
        }
        return contact.subSequence(start, end + 1).toString()
    }

    private fun showLoginError(error: String) {
        findViewById<TextView>(R.id.tv_login_error).apply {
            visibility = View.VISIBLE
            text = error
        }
    }

    override fun onStop() {
        KeyboardHelper.hideKeyboard(this)
        super.onStop()
    }

    override fun getTag() = "LoginActivity"

    private fun runAccountOp(op: Operation, success: () -> Unit) {
        val errorTextView = findViewById<TextView>(R.id.tv_login_error)
        errorTextView.visibility = View.GONE
        showLoading()
        runOperation(op) { e ->
            hideLoading()
            if (e == null) success()
            else {
                // Server errors UserNotExist and PasswordInvalid are shown under the form, all others go to the default handler
                var showDefault = true
                if (e.source == Error.Source.Server) {
                    when (e.svrError) {
                        Error.SvrError.UserNotExist, Error.SvrError.PasswordInvalid -> {
                            showDefault = false
                            showLoginError(getString(R.string.error_acc_password))
                        }
                        else ->
                            showDefault = true
                    }
                }
                if (showDefault) showError(e)
            }
        }
    }

    companion object {
        /**
         * A user still not logged in is sent to AccountActivity unless one is already open.
         * Otherwise any open AccountActivity is closed, and HomeActivity is started in a new task
         * if none is running. This activity is finished in every case.
         */
        private fun navigateAfterLogin(activity: LoginActivity) {
            KeyboardHelper.hideKeyboard(activity)
            if (!activity.user.isLogin) {
                if (activity.getApp().findActivity("AccountActivity") == null) {
                    val accountIntent = Intent(activity, AccountActivity::class.java)
                    // 1 opens AccountActivity in its New mode
                    accountIntent.putExtra("mode", 1)
                    activity.startActivity(accountIntent)
                }
            }
            else {
                activity.getApp().findActivity("AccountActivity")?.finish()
                if (activity.getApp().findActivity("HomeActivity") == null) {
                    val homeIntent = Intent(activity, HomeActivity::class.java)
                    homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(homeIntent)
                }
            }
            activity.finish()
        }

        fun loginWithProvider(activity: LoginActivity, provider: String) {
            // mode is only set in onCreate, so this throws if called before the activity is
            // created.
            val op = when (activity.mode!!) {
                Mode.Bind -> activity.user.startExternalBind(provider, true, activity)
                Mode.Login -> activity.user.startExternalLogin(provider, true, activity)
            }
            activity.runAccountOp(op) { navigateAfterLogin(activity) }
        }

        fun loginWithMail(activity: LoginActivity) {
            val mail = activity.getTrimmedMail()
            // Every space is stripped, not just those at the ends, so "ab c12" becomes "abc12".
            val passwd = activity.findViewById<AutoCompleteTextView>(R.id.et_password)
                .text.toString().replace(" ", "")
            if (!activity.isValidEmail(mail)) {
                activity.showLoginError(activity.getString(R.string.text_mail_invalid))
                return
            }
            // The password must keep at least six characters after stripping, so "abc12" is
            // rejected. The mail is checked first, so only one error shows at a time.
            if (TextUtils.isEmpty(passwd) || passwd.length <= 5) {
                activity.showLoginError(activity.getString(R.string.error_password_incorrect))
                return
            }
            activity.runAccountOp (
                activity.user.startMailLogin(mail, passwd)
            ) { navigateAfterLogin(activity) }
        }
    }
}
