/*
 * Narrows a raw server response to a JSONArray. A null response passes the error through, and any
 * other non-array type becomes an RspBodyFormat error.
 */
package cc.evrofen.sdk

import org.json.JSONArray

internal class RunSvrReqArrayCallback(
    private val cb: (JSONArray?, Error?) -> Unit
) : (Any?, Error?) -> Unit {
    override fun invoke(response: Any?, error: Error?) {
        if (response == null) {
            cb(null, error)
        } else if (response is JSONArray) {
            cb(response, error)
        } else {
            cb(null, Error(Error.SvrError.RspBodyFormat, "response not JSONArray"))
        }
    }
}
