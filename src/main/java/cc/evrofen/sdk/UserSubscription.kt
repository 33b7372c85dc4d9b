/*
 * Models one user's subscription as immutable values: its state, why it stopped, its period, what
 * created it, its current phase and its rewards.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserSubscription(
    val id: String,
    val series: String,
    val creationTimeS: Int,
    val state: State,
    val cancelReason: StopReason,
    val period: Period,
    val source: Source,
    val phase: Phase,
    val rewards: Array<Reward>
) {
    @Keep
    enum class State {
        Effected,
        Canceled,
        Invalid,
    }

    @Keep
    enum class StopReason {
        None,
        Unknown,
        ByUser,
        BySystem,
        ByDeveloper,
        ByNewSubscription,
    }

    @Keep
    enum class UpdateReason {
        New,
        Renew,
        Cancel,
        Invalid,
    }

    /**
     * Source pairs a Type tag with the untyped payload d, so callers must check type before
     * casting d.
     */
    @Keep
    data class Source(
        val type: Type,
        val d: Any?
    ) {
        @Keep
        enum class Type {
            Unknown,
            Order,
        }

        @Keep
        data class Order(
            val id: String,
            val productInfo: UserOrder.ProductInfo?
        )
    }

    @Keep
    data class Phase(
        val num: Int,
        val payTimeS: Int,
        val beginTimeS: Int,
        val endTimeS: Int,
        val nextPayTimeS: Int,
    )
}
