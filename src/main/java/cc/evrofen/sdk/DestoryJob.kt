/*
 * Job that asks the native agent to cancel, through its handle.
 */
package cc.evrofen.sdk

internal class DestoryJob(private val agent: Agent): () -> Unit {

    override fun invoke() {
        agent.cancelAgent(agent.handle)
    }
}
