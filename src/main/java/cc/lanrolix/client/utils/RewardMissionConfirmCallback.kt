package cc.lanrolix.client.utils

import cc.evrofen.sdk.UserConfirm

/**
 * Fixes confirm so a one-argument caller can reach cb; a null cb turns every call into a no-op.
 */
internal class RewardMissionConfirmCallback(
    private val cb: ((UserConfirm, Boolean) -> Unit)?,
    private val confirm: UserConfirm
) : (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) {
        cb?.let { it(confirm, agreed) }
    }
}
