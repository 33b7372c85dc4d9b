/*
 * Pairs a reward with optional user conditions and prints them as "reward if a && b".
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserConditionReward(
    var conditions: Array<UserCondition>?,
    var reward: Reward
) {
    override fun toString() = "$reward${conditions?.joinTo(StringBuilder(), " && ", " if ", "")}"
}
