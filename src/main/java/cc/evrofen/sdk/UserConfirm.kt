/*
 * Models a confirmation sent to the user as a Type tag, an integer id and an optional untyped
 * payload d. The nested data classes are payload shapes whose names match three of the Type
 * values. Their toString overrides print arrays with contentToString.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserConfirm(val type: Type, val id: Int, val d: Any? = null) {
    override fun toString() = "UserConfirm(type=$type, id=$id, d=$d)"

    @Keep
    enum class Type { RewardRegister, RewardMission, NewUser, NewNotice, PaymentInProgress, SubscriptionUpdated }

    @Keep
    data class RewardRegister(val rewards: Array<Reward>) {
        /**
         * contentToString lists each reward; an array's own toString prints only its identity.
         */
        override fun toString() = "RewardRegister(rewards=${rewards.contentToString()})"
    }

    @Keep
    data class RewardMission(val missionType: UserMission.Type, val rewards: Array<Reward>) {
        override fun toString() = "RewardMission(missionType=${missionType}, rewards=${rewards.contentToString()})"
    }

    @Keep
    data class SubscriptionUpdated(val updateReason: UserSubscription.UpdateReason,
                                   val subscription: UserSubscription,
                                   val effectRewards: Array<Reward>) {
        override fun toString() = "SubscriptionUpdated(updateReason=${updateReason}, subscription=$subscription, " +
                "effectRewards=${effectRewards.contentToString()})"
    }
}
