/*
 * Walks the user through three mail steps (enter an address, enter a six-digit code, enter a
 * password) to bind an account, register one, or reset a password. The mode, and optionally a
 * starting address, come from the launching intent. The current step is never stored: it is worked
 * out each time from which of mail and verifyCode are set, so updateStepUi and the Next button
 * handler must use the same rule. Each step starts an SDK operation through runAccountOp, and only
 * on success is the next field recorded and the screen redrawn. The last step then logs in with
 * the new password and leaves through onAccountDone, which is also the back and toolbar exit.
 */
package cc.lanrolix.client.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.ui.toast.KeyboardHelper
import cc.evrofen.sdk.Error
import cc.evrofen.sdk.Operation
import cc.evrofen.sdk.User
import cc.evrofen.sdk.UserCodeUsage
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle
import com.google.android.material.textfield.TextInputLayout

class RegisterActivity : BaseActivity() {
    /**
     * Passed through the intent as its ordinal and read back with values(), so an extra outside
     * 0..2 makes onCreate throw.
     */
    enum class Mode {
        Bind,
        Register,
        ResetPasswd
    }

    /**
     * Derived, never stored: mail null gives InputMail, mail set but verifyCode null gives
     * VerifyCode, and both set gives Register.
     */
    enum class State {
        InputMail,
        VerifyCode,
        Register
    }

    override fun getTag() = "RegisterActivity"

    /**
     * Set once in onCreate; the later mode!! uses depend on that.
     */
    private var mode: Mode? = null
    /**
     * Only used to prefill the field on the mail step.
     */
    private var initialMail: String? = null

    /**
     * Assigned only after the matching operation succeeds and never cleared, so the flow can only
     * move forward.
     */
    private var mail: String? = null
    private var verifyCode: String? = null

    /**
     * Always uses the mail login type, so codeGenerate and codeVerify are given the same purpose
     * and the same address for one code.
     */
    private fun buildUsage(mail: String): UserCodeUsage {
        return when (mode!!) {
            Mode.Bind -> UserCodeUsage.UserBind(User.LoginType.Mail, mail)
            Mode.Register -> UserCodeUsage.UserRegister(User.LoginType.Mail, mail)
            Mode.ResetPasswd -> UserCodeUsage.UserResetPassword(
                User.LoginType.Mail,
                mail
            )
        }
    }

    /**
     * All three steps share the single et_address field, so each branch resets its text and sets
     * the title, explanation, password toggle and hint, and the later steps also set the input
     * type and length cap.
     */
    private fun updateStepUi() {
        val state = when {
            this.mail == null -> State.InputMail
            this.verifyCode == null -> State.VerifyCode
            else -> State.Register
        }

        val hintId = when (state) {
            State.InputMail -> {
                findViewById<TextView>(R.id.tv_title).setText(R.string.register_input_mail)
                val editText = findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
                // This branch sets no input type or filter, so the field keeps its layout
                // settings; it is only reached on the first draw because mail is never cleared.
                editText.setText(initialMail ?: "")
                findViewById<TextView>(R.id.tv_explain).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_explain).setText(R.string.register_input_mail_tips)

                findViewById<TextInputLayout>(R.id.info_wrapper).isPasswordVisibilityToggleEnabled =
                    false
                R.string.register_input_hint_mail
            }

            State.VerifyCode -> {
                findViewById<TextView>(R.id.tv_title).setText(R.string.register_input_verify_code)
                val editText = findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
                editText.setText("")
                editText.inputType = InputType.TYPE_CLASS_NUMBER
                // The six-character cap matches the length check in the VerifyCode branch of the
                // Next handler.
                editText.filters = arrayOf<InputFilter>(LengthFilter(6))
                findViewById<TextView>(R.id.tv_explain).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.info_wrapper).isPasswordVisibilityToggleEnabled =
                    false
                R.string.register_input_hint_verify_code
            }

            State.Register -> {
                findViewById<TextView>(R.id.tv_title).setText(R.string.register_input_password)
                val editText = findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
                editText.setText("")
                editText.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // This 16-character cap is the only upper bound; the Next handler checks only a
                // minimum of six after spaces are removed.
                editText.filters = arrayOf<InputFilter>(LengthFilter(16))
                findViewById<TextView>(R.id.tv_explain).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_explain).setText(R.string.settings_dialog_password_rules)
                findViewById<TextInputLayout>(R.id.info_wrapper).isPasswordVisibilityToggleEnabled =
                    true
                R.string.register_input_hint_password
            }
        }
        findViewById<TextInputLayout>(R.id.info_wrapper).hint = getString(hintId)

        // On every step the field takes focus and the keyboard opens, so the user can type at
        // once.
        val editText = findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
        editText.isFocusableInTouchMode = true
        editText.isFocusable = true
        editText.requestFocus()
        KeyboardHelper.showKeyboard(this, editText)
    }

    /**
     * Shared exit for the back key, the toolbar return and a successful login. If not logged in,
     * it opens AccountActivity in New mode unless one is already open. If logged in, it closes any
     * open AccountActivity and opens HomeActivity if none exists. This activity is finished in
     * both cases.
     */
    protected fun onAccountDone() {
        KeyboardHelper.hideKeyboard(this)
        if (!user.isLogin) {
            val activity = getApp().findActivity("AccountActivity")
            if (activity == null) {
                AccountActivity.start(this, AccountActivity.Mode.New)
            }
        } else {
            val activity = getApp().findActivity("AccountActivity")
            activity?.finish()

            val homeActivity = getApp().findActivity("HomeActivity")
            if (homeActivity == null) {
                HomeActivity.start(this)
            }
        }
        finish()
    }

    /**
     * Clears the inline error, shows loading, and calls success only when runOperation reports a
     * null result. The op is null when the SDK call returned 0.
     */
    private fun runAccountOp(op: Operation?, success: () -> Unit) {
        findViewById<TextView>(R.id.tv_invalid).text = ""

        showLoading()

        runOperation(op) { result ->
            hideLoading()

            if (result != null) {
                // Some server-side errors are shown inline instead of a dialog
                if (result.source == Error.Source.Server) {
                    // Example: UserExist during registration puts the mail-already-used text under
                    // the field and does not open a dialog.
                    val errorId = when (result.svrError) {
                        Error.SvrError.UserExist -> {
                            R.string.register_mail_already_used
                        }

                        Error.SvrError.PasswordSameAsOld, Error.SvrError.VerifyCodeNotExist, Error.SvrError.VerifyCodeCountLimit, Error.SvrError.VerifyCodeExpired -> {
                            R.string.register_mail_verify_code_invalid
                        }

                        Error.SvrError.UserNotExist, Error.SvrError.PasswordInvalid -> {
                            R.string.account_login_auth_failed_mail
                        }

                        Error.SvrError.BindingAccountAlreadyUsed -> {
                            R.string.register_mail_rejected
                        }

                        else -> null
                    }

                    if (errorId != null) {
                        findViewById<TextView>(R.id.tv_invalid).text = getString(errorId)
                        // Inline errors skip showError, and the user stays on the current step.
                        return@runOperation
                    }
                }

                // Any other failure goes through showError, and the callback is not run.
                showError(result)
            } else {
                success()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.common_in, R.anim.common_out)

        // A missing extra reads as 0, which starts in Bind mode.
        mode = Mode.values()[intent.getIntExtra("mode", 0)]
        initialMail = intent.getStringExtra("mail")

        val id = when (mode!!) {
            Mode.Bind -> R.string.bind_vpn_account
            Mode.Register -> R.string.register_new_account
            Mode.ResetPasswd -> R.string.reset_password
        }
        var title = getString(id)
        // The toolbar return goes through onAccountDone, so leaving partway still routes to the
        // account or home screen.
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, title) {
            onAccountDone()
        }

        setContentView(R.layout.activity_account_register)

        // Must exist before runAccountOp calls showLoading.
        createLoadingView()

        findViewById<Button>(R.id.btn_next).let {
            it.setOnClickListener {
                // Must follow the same rule as the state derivation in updateStepUi.
                val state = when {
                    this.mail == null -> State.InputMail
                    this.verifyCode == null -> State.VerifyCode
                    else -> State.Register
                }

                when (state) {
                    State.InputMail -> {
                        val mail =
                            findViewById<AppCompatAutoCompleteTextView>(R.id.et_address).text.toString()
                                .trim()

                        // An invalid address only sets the inline error, and no operation starts.
                        if (!isValidEmail(mail)) {
                            findViewById<TextView>(R.id.tv_invalid).setText(R.string.register_mail_invalid)
                        } else {
                            // An operation id of 0 is treated as not started and passed on as
                            // null.
                            val op = user.codeGenerate(user.sdk.engineHandle, user.handle, this.buildUsage(mail))
                            runAccountOp(
                                if (op != 0L) {
                                    Operation(user.sdk.engineHandle, op, true)
                                } else {
                                    null
                                }
                            ) {
                                // Recording the mail here is what moves the screen to the code
                                // step.
                                this.mail = mail
                                updateStepUi()
                            }
                        }
                    }

                    State.VerifyCode -> {
                        val verifyCode =
                            findViewById<AppCompatAutoCompleteTextView>(R.id.et_address).text.toString()
                                .trim()

                        // Example: "012345" passes (six characters, parses to 12345), while
                        // "12a456" and "12345" are rejected inline.
                        if (verifyCode.length != 6 || verifyCode.toIntOrNull() == null) {
                            findViewById<TextView>(R.id.tv_invalid).setText(R.string.register_mail_verify_code_invalid)
                        } else {
                            val op = user.codeVerify(
                                user.sdk.engineHandle,
                                user.handle,
                                verifyCode,
                                this.buildUsage(this.mail!!)
                            )
                            runAccountOp(
                                if (op != 0L) {
                                    Operation(user.sdk.engineHandle, op, true)
                                } else {
                                    null
                                }
                            ) {
                                this.verifyCode = verifyCode
                                updateStepUi()
                            }
                        }
                    }

                    State.Register -> {
                        // Spaces are removed everywhere, not just trimmed, so "ab cd ef" becomes
                        // "abcdef", which has six characters and is accepted.
                        val password =
                            findViewById<AppCompatAutoCompleteTextView>(R.id.et_address).text.toString()
                                .replace(" ", "")

                        if (TextUtils.isEmpty(password) || password.length < 6) {
                            findViewById<TextView>(R.id.tv_invalid).setText(R.string.register_password_invalid)
                        } else {
                            runAccountOp(
                                when (this.mode!!) {
                                    Mode.Bind -> {
                                        val op = user.bindMail(
                                            user.sdk.engineHandle,
                                            user.handle,
                                            this.mail ?: "",
                                            password,
                                            this.verifyCode!!
                                        )
                                        if (op != 0L) {
                                            Operation(user.sdk.engineHandle, op, true)
                                        } else {
                                            null
                                        }
                                    }
                                    Mode.Register -> {
                                        val op = user.regist(
                                            user.sdk.engineHandle, user.handle, 2, this.mail ?: "", password,
                                            this.verifyCode!!
                                        )
                                        if (op != 0L) {
                                            Operation(user.sdk.engineHandle, op, true)
                                        } else {
                                            null
                                        }
                                    }
                                    Mode.ResetPasswd -> {
                                        val op = user.resetPassword(
                                            user.sdk.engineHandle,
                                            user.handle,
                                            2,
                                            this.mail ?: "",
                                            password,
                                            this.verifyCode!!
                                        )
                                        if (op != 0L) {
                                            Operation(user.sdk.engineHandle, op, true)
                                        } else {
                                            null
                                        }
                                    }
                                }
                            ) {
                                // After the account operation succeeds, a mail login runs with the
                                // same password, and the flow closes only if that also succeeds.
                                // If it fails, mail and verifyCode stay set and the user remains
                                // on the password step.
                                val op = user.startMailLogin(
                                    this.mail!!,
                                    password
                                )

                                runAccountOp(op) {
                                    onAccountDone()
                                }
                            }
                        }
                    }
                }
            }
        }

        // Both fields are null at creation, so the first draw shows the mail step.
        updateStepUi()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back leaves the whole flow through onAccountDone instead of going to the previous step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onAccountDone()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Hides the keyboard on a touch-down outside the views only while a focused view
                // is attached to a window.
                if (null != this.currentFocus && null != this.currentFocus!!.windowToken) {
                    KeyboardHelper.hideKeyboard(this)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onStop() {
        // Hides the keyboard before the activity leaves the screen so it is not left open.
        KeyboardHelper.hideKeyboard(this)
        super.onStop()
    }

    companion object {
        /**
         * The mail extra is added only when non-null; otherwise getStringExtra returns null and
         * the first step starts with an empty field.
         */
        fun start(context: Context, mode: Mode, mail: String?) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("mode", mode.ordinal)
            if (mail != null) {
                intent.putExtra("mail", mail)
            }
            context.startActivity(intent)
        }
    }
}
