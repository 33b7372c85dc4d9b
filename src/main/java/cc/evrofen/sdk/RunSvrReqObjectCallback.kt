/*
 * Narrows a raw server response to a JSONObject. A null response passes the error through, and any
 * other type becomes an RspBodyFormat error.
 */
package cc.evrofen.sdk

import org.json.JSONObject

internal class RunSvrReqObjectCallback(
    private val cb: (JSONObject?, Error?) -> Unit
) : (Any?, Error?) -> Unit {
    override fun invoke(response: Any?, error: Error?) {
        if (response == null) {
            cb(null, error)
        } else if (response is JSONObject) {
            cb(response, error)
        } else {
            cb(null, Error(Error.SvrError.RspBodyFormat, "response not JSONObject"))
        }
    }
}
