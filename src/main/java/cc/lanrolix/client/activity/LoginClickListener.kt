/*
 * Maps each integer identifier to one login screen action: provider login, mail login, or opening
 * RegisterActivity to reset the password.
 */
package cc.lanrolix.client.activity

import android.view.View

class LoginClickListener(private val identifier: Int, val activity: LoginActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        // Identifiers must match those given in LoginActivity.onCreate.
        when(identifier) {
            0 -> LoginActivity.loginWithProvider(activity, "facebook")
            1 -> LoginActivity.loginWithProvider(activity, "google")
            2 -> LoginActivity.loginWithMail(activity)
            3 -> RegisterActivity.start(activity, RegisterActivity.Mode.ResetPasswd,
                    activity.getTrimmedMail().let { if (it.isNotEmpty()) it else null })
            else -> throw NullPointerException()
        }
    }
}
