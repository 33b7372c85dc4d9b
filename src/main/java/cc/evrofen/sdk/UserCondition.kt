/*
 * Describes a user condition by type; for VipLevel, toString delegates to d, so a null d prints
 * "null".
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserCondition(var type: Type, var d: Any? = null) {
    @Keep
    enum class Type {
        VipLevel, UserType
    }

    override fun toString(): String {
        return when (type) {
            Type.VipLevel -> {
                d.toString()
            }
            Type.UserType -> {
                "UserType"
            }
        }
    }

    @Keep
    data class VipLevel(val min: Int, val max: Int) {
        override fun toString(): String {
            // With min 5 and max 2, the else branch prints "vip >= 5", ignoring max.
            return when {
                min == max -> "vip = $min"
                min < max -> "vip in [$min-$max]"
                else -> "vip >= $min"
            }
        }
    }
}
