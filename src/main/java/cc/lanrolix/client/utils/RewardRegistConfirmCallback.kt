package cc.lanrolix.client.utils

import cc.evrofen.sdk.UserConfirm

internal class RewardRegistConfirmCallback(
    private val cb: ((UserConfirm, Boolean) -> Unit)?,
    private val confirm: UserConfirm
) : (Boolean) -> Unit {
    override fun invoke(agreed: Boolean) {
        cb?.let { it(confirm, agreed) }
    }
}
