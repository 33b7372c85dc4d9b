/*
 * Immutable records that describe one user order: its state, the product with its rewards, the
 * payment channel and price, the source and an optional error. @Keep stops code shrinking from
 * removing or renaming these classes.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserOrder(
    val id: String,
    val creationTimeS: Int,
    val state: PaymentProgress.OrderState,
    val productInfo: ProductInfo,
    val paymentInfo: PaymentInfo,
    val source: Source,
    val error: Error?
) {
    /**
     * The fully qualified Category refers to the top-level ProductInfo, not to this nested class.
     * Because rewards is an Array, the generated equals and hashCode compare it by reference, not
     * by content.
     */
    @Keep
    data class ProductInfo(
        val id: String,
        val title: String,
        val category: cc.evrofen.sdk.ProductInfo.Category,
        val rewards: Array<Reward>,
        val d: Any?
    )

    @Keep
    data class PaymentInfo(val chanel: String, val price: Price)

    @Keep
    data class Source(val type: Type, val d: Any?) {
        @Keep
        data class SubsRenew(
            val id: String,
            val phaseNum: Int,
        )

        @Keep
        enum class Type {
            Unknown,
            PurchaseProduct,
            SubsRenew
        }
    }
}
