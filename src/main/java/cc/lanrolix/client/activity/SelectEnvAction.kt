/*
 * When invoked, marks the SDK environment as selected through its engine handle.
 */
package cc.lanrolix.client.activity

class SelectEnvAction(private val activity: AccountActivity) : () -> Unit {
    override fun invoke() {
        val engine = activity.sdk
        engine.setEnvSelected(engine.engineHandle, true)
    }
}
