package cc.lanrolix.client.activity

import android.view.View

class LoginClickListener(private val identifier: Int, val obj: Any): View.OnClickListener {
    override fun onClick(v: View?) {
        // Identifiers must match those given in LoginActivity.onCreate, and obj must be a
        // LoginActivity.
        when(identifier) {
            0 -> LoginActivity.loginWithProvider(obj as LoginActivity, "facebook")
            1 -> LoginActivity.loginWithProvider(obj as LoginActivity, "google")
            2 -> LoginActivity.loginWithMail(obj as LoginActivity)
            3 -> RegisterActivity.start(obj as LoginActivity, RegisterActivity.Mode.ResetPasswd,
                    (obj as LoginActivity).getTrimmedMail().let { if (it.isNotEmpty()) it else null })
            else -> throw NullPointerException()
        }
    }
}
