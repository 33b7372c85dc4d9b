package cc.lanrolix.client.activity

import cc.evrofen.sdk.Error

/**
 * Shows a non-null SDK error on the home activity; a null error does nothing.
 */
class InvitationCodeErrorCallback(private val activity: HomeActivity, private val code: String) : (Error?) -> Unit {
    override fun invoke(error: Error?) {
        if (error != null) {
            activity.showError(error)
        }
    }
}
