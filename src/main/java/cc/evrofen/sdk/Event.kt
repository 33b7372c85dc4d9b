/*
 * Represents an SDK event as a mutable Type tag plus an optional payload d, and the nested data
 * classes are the typed payloads: state transitions as fromState/toState pairs, or identifiers.
 * The secondary constructor rebuilds an Event from an integer ordinal, so the declaration order of
 * Type must stay fixed. toString prints the payload when there is one and the type name otherwise.
 */
package cc.evrofen.sdk

import androidx.annotation.Keep

@Keep
class Event(
    var type: Type,
    var d: Any? = null,
) {
    /**
     * Looks up the ordinal in Type.values(), so 0 gives SdkEnvUpdated and 1 gives SdkArgsUpdated.
     * An ordinal outside 0..23 throws ArrayIndexOutOfBoundsException.
     */
    constructor(
        ordinal: Int,
        d: Any?,
    ) : this(Type.values()[ordinal], d)

    @Keep
    enum class Type {
        // Ordinals follow this order, so inserting or reordering constants shifts every later
        // value that the ordinal constructor decodes.
        SdkEnvUpdated,
        SdkArgsUpdated,
        NetworkStateUpdated,
        NetworkMediaUpdated,
        EngineStateUpdated,
        EngineClientStateUpdated,
        EngineShareStateUpdated,
        EnvStateUpdated,
        EnvArgsUpdated,
        EnvProductInfoUpdated,
        EnvProductPriceUpdated,
        UserLoginStateUpdated,
        UserArgsUpdated,
        UserSelectionDeviceUpdated,
        UserSelectionDevicePingUpdated,
        UserSelectionCounryUpdated,
        UserConfirmCreated,
        UserConfirmRemoved,
        UserSubscriptionUpdated,
        UserMissionUpdated,
        UserNoticeUpdated,
        ExternalUserLoginStateUpdated,
        ExternalMsgUpdated,
        ExternalMsgRemoved,
    }

    @Keep
    data class NetworkIpStackUpdated(
        val fromState: Network.IpStack,
        val toState: Network.IpStack,
    )
    @Keep
    data class NetworkMediaUpdated(
        val fromState: Network.Media,
        val toState: Network.Media,
    )
    @Keep
    data class UserLoginStateUpdated(
        val fromState: User.LoginState,
        val toState: User.LoginState,
    )

    @Keep
    data class EngineStateUpdated(
        val fromState: Engine.State,
        val toState: Engine.State,
    )

    /**
     * Carries the transition along with the change reason, disable reason and error, plus optional
     * asset-protect info.
     */
    @Keep
    data class EngineClientStateUpdated(
        val fromState: EngineClient.State,
        val toState: EngineClient.State,
        val assetProtectInfo: EngineClient.AssetProtectInfo?,
        val changeReason: EngineClient.StateChangeReason,
        val disableReason: EngineClient.DisableReason,
        val error: EngineClient.Error,
    )

    @Keep
    data class EngineShareStateUpdated(
        val fromState: EngineShare.State,
        val toState: EngineShare.State,
        val disableReason: EngineShare.DisableReason,
        val error: EngineShare.Error,
    )

    @Keep
    data class EnvProductPriceUpdated(
        val backend: String,
    )

    @Keep
    data class UserSelectionDevicePingUpdated(
        val deviceName: String,
        val pingState: PingState
    )
    @Keep
    data class ExternalUserLoginStateUpdated(
        val loginType: User.LoginType,
        val loginState: ExternalUser.LoginState,
    )

    @Keep
    data class UserConfirmRemoved(val confirmId: Int)

    @Keep
    data class UserMissionUpdated(
        val missionType: UserMission.Type,
    ) {
        // Uses the same ordinal lookup against UserMission.Type, so an out-of-range index throws.
        constructor(
            ordinal: Int,
        ) : this(UserMission.Type.values()[ordinal])
    }

    @Keep
    data class UserNoticeUpdated(
        val noticeId: Int,
        val noticeType: UserNotice.Type,
    )

    /**
     * For example, a UserConfirmRemoved(3) payload prints "UserConfirmRemoved(confirmId=3)", and a
     * null payload prints only the type name.
     */
    override fun toString(): String = if (d == null) type.toString() else d.toString()
}
