/*
 * Snapshot of a user's available and frozen NU and SFOX balances plus VIP level, printed field by
 * field.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserAsset(val availableNu: Long,
                     val freezeNu: Long,
                     val availableSfox: Long,
                     val freezeSfox: Long,
                     val vipLevel: Int) {
    override fun toString(): String {
        return "UserAsset(availableNu=$availableNu, freezeNu=$freezeNu, availableSfox=$availableSfox, freezeSfox=$freezeSfox, vipLevel=$vipLevel)"
    }
}
