package cc.evrofen.sdk

import androidx.annotation.Keep

// d holds the payload matching type: Nu, Sfox or Vip
@Keep
data class Reward(val type: Type, val d: Any? = null) {
    @Keep
    data class Nu(val amount: Long)

    @Keep
    data class Sfox(val amount: Long)

    @Keep
    data class Vip(val period: Period) {
        override fun toString(): String {
            return "vip{$period}"
        }
    }

    @Keep
    enum class Type {
        NU,
        SFOX,
        Vip
    }

    /**
     * p indexes Type.values() in declaration order (0 NU, 1 SFOX, 2 Vip), so reordering Type
     * changes the mapping; out-of-range p throws.
     */
    constructor(p: Int, d: Any?) : this(Type.values()[p], d)

    override fun toString(): String {
        val sb = StringBuilder()
        // A d that is null or not the class matching type prints as null.
        when (type) {
            Type.NU -> {
                val reward = d as? Nu
                sb.append(reward?.amount)
                sb.append(" NU")
            }
            Type.SFOX -> {
                val reward = d as? Sfox
                sb.append(reward?.amount)
                sb.append(" SFOX")
            }
            Type.Vip -> {
                val reward = d as? Vip
                sb.append(reward?.period)
                sb.append("`s VIP")
            }
        }
        return sb.toString()
    }
}
