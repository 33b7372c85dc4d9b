/*
 * Holds a product's price, one-time or subscription category, listed rewards and payment channels,
 * each channel with an optional price of its own and string arguments.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class ProductInfo(
        val id: String,
        val title: String,
        val price: Price,
        val category: Category,
        val rewards: Array<Reward>,
        val payments: Array<Payment>,
        val d: Any?
) {
    @Keep
    enum class Category {
        Once, Subs
    }

    @Keep
    data class Payment(val name: String, val price: Price?) {
        val args = mutableMapOf<String, String>()

        fun setArg(name: String, value: String) {
            args[name] = value
        }
    }

    @Keep
    data class Subs(val period: Period, val series: String)

    /**
     * Returns the first payment whose name equals chanel exactly; null when none matches or
     * payments is empty.
     */
    fun findPayment(chanel: String): Payment? {
        for (payment in payments) {
            if (payment.name == chanel) {
                return payment
            }
        }
        return null
    }

    /**
     * contentToString prints array elements rather than array identities.
     */
    override fun toString(): String {
        return "ProductInfo(id=$id, title=$title, price=$price, category=$category, rewards=${rewards.contentToString()}, payments=${payments.contentToString()}, d=${d})"
    }

}
