/*
 * Turns an action code chosen in AccountActivity into a sign-in step. Codes 0 and 1 start provider
 * login or binding, and 2 opens registration. Code 3 replaces the screen with LoginActivity. Code
 * 4 starts a device login whose handle is wrapped in an Operation and run through
 * AccountActivity.runLoginOp. Each AccountActivity mode maps to a matching register or login mode,
 * and any other code does nothing.
 */
package cc.lanrolix.client.activity

import android.content.Intent
import android.view.View
import cc.evrofen.sdk.Operation

class AccountClickListener(private val action: Int, private val activity: AccountActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> AccountActivity.loginWith(activity, "facebook")
            1 -> AccountActivity.loginWith(activity, "google")
            2 -> {
                val mode = when (activity.mode) {
                    AccountActivity.Mode.Bind -> RegisterActivity.Mode.Bind
                    AccountActivity.Mode.New -> RegisterActivity.Mode.Register
                }

                RegisterActivity.start(
                    activity,
                    mode,
                    null
                )
            }
            3 -> {
                val mode = when (activity.mode) {
                    AccountActivity.Mode.Bind -> LoginActivity.Mode.Bind
                    AccountActivity.Mode.New -> LoginActivity.Mode.Login
                }

                val intent = Intent(activity, LoginActivity::class.java)
                // The mode goes in as an ordinal under "mode", the same form AccountActivity.start
                // uses.
                intent.putExtra("mode", mode.ordinal)
                activity.startActivity(intent)
                activity.finish()
            }
            4 -> {
                val user = activity.user

                val handle = user.run {
                    loginDevice(sdk.engineHandle, this.handle)
                }

                // A zero handle yields no Operation, and runLoginOp then returns without changing
                // the buttons.
                val operation = if (handle != 0L) {
                    Operation(user.sdk.engineHandle, handle, true)
                } else {
                    null
                }
                AccountActivity.runLoginOp(activity, operation)
            }
        }
    }

}
