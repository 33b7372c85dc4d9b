package cc.lanrolix.client.utils

import cc.evrofen.sdk.UserConfirm

internal class RewardRegistConfirmCallback(
    private val cb: ((UserConfirm, Boolean) -> Unit)?,
    private val confirm: UserConfirm
) : (Boolean) -> Unit {
    override fun invoke(confirm: Boolean) {
        // The parameter shadows the property, so this.confirm is the stored UserConfirm and
        // confirm is the flag.
        cb?.let { it(this.confirm, confirm) }
    }
}
