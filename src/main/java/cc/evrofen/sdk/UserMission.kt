/*
 * Holds one mission's type, completion state, repeat policy, remaining and total counts, and its
 * conditional rewards. The rewards array is printed by content in toString. The nested enums
 * supply the possible values.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
data class UserMission(
    val type: Type, val state: State, val repeatPolicy: RepeatPolicy,
    val leftCount: Int, val totalCount: Int, val rewards: Array<UserConditionReward>
) {
    override fun toString() = "UserMission(type=$type, state=$state, repeatPolicy=$repeatPolicy, leftCount=$leftCount, " +
            "totalCount=$totalCount, rewards=${rewards.contentToString()})"

    @Keep
    enum class Type { Register, Feedback, BeInvited, Invite, Signin, Comment, FirstConnect, Question, LikeUs, AdReward }

    @Keep
    enum class RepeatPolicy { Daily, Count }

    @Keep
    enum class State { Complete, NotComplete }
}
