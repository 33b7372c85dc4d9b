/*
 * Answers true for every confirm, whatever the data or success flag.
 */
package cc.lanrolix.client.activity

import cc.evrofen.sdk.UserConfirm

object ProcessConfirmCallback : (UserConfirm?, Boolean) -> Boolean {
    override fun invoke(data: UserConfirm?, success: Boolean): Boolean {
        return true
    }
}
