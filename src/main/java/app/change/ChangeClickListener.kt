/*
 * Checks the change screen's one text field against the activity's current mode. A valid entry
 * starts loading, and an invalid one puts an error in the summary view. Mode 1 checks an email
 * with the activity's validator. Mode 2 needs six characters that parse as an integer. Mode 3
 * needs at least six characters once spaces are removed. Any other mode does nothing.
 */
package app.change

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import cc.lanrolix.client.R
import cc.lanrolix.client.activity.ChangeActivity

class ChangeClickListener(private val mActivity: ChangeActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mActivity.mode) {
            1 -> {
                val view = mActivity.findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
                val email = view.text.toString().trim()
                if (mActivity.isValidEmail(email)) {
                    mActivity.showLoading();
                } else {
                    val summaryView = mActivity.summaryView
                    summaryView!!.setText(R.string.activity_change_email_error)
                }
            }
            2 -> {
                val view = mActivity.findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
                val code = view.text.toString().trim()
                // For example "123456" passes, while "12345" or "12a456" fails and shows the
                // invalid-code message.
                val isValid = code.length == 6 && code.toIntOrNull() != null
                if (isValid) {
                    mActivity.showLoading()
                } else {
                    mActivity.summaryView!!.setText(R.string.activity_change_code_error_invalid)
                }
            }
            3 -> {
                val view = mActivity.findViewById<AppCompatAutoCompleteTextView>(R.id.et_address)
                // Spaces are removed everywhere, not only at the ends, so "ab c d e" counts as
                // five characters and is rejected.
                val password = view!!.text.toString().replace(" ", "")
                if (TextUtils.isEmpty(password) || password.length <= 5) {
                    val summaryView = mActivity.summaryView
                    summaryView!!.setText(R.string.activity_change_account_error)
                } else {
                    mActivity.showLoading()
                }
            }
        }
    }
}
