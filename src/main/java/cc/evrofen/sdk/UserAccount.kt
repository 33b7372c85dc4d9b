/*
 * Identifies a user account by login type, an optional external source and a key.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserAccount(
        val type: User.LoginType,
        val externalSource: String?,
        val key: String
) {
    override fun toString(): String {
        return "UserAccount(type=$type, externalSource=$externalSource, key=$key)"
    }
}
