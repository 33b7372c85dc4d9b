/*
 * Runs when an operation finishes: removes it from the activity's list, then passes on its error
 * or, when there is none, its fetched response.
 */
package cc.evrofen.sdk

internal class RunSvrReqCallback(
    private val base: ActivityBase,
    private val op: Operation,
    private val cb: (Any?, Error?) -> Unit
) : (Operation) -> Unit {
    override fun invoke(operation: Operation) {
        base.operations.remove(op)
        var error = op.fetchError()
        val response = if (error == null) {
            try {
                op.fetchResponse()
            } catch (e: Exception) {
                // An exception from fetchResponse becomes an Internal error carrying the
                // exception's message, with a null response.
                error = Error(Error.LocalError.Internal, e.message)
                null
            }
        } else {
            null
        }
        cb(response, error)
    }
}
