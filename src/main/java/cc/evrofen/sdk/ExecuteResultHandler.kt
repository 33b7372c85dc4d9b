/*
 * Builds a JavaScript call of the page function cb with {id, err, data} from a finished Operation
 * and evaluates it in the attached WebView.
 */
package cc.evrofen.sdk

import org.json.JSONObject

class ExecuteResultHandler(
    private val sdk: JsSdk,
    private val cb: String,
    private val id: String
) : (Operation) -> Unit {
    override fun invoke(op: Operation) {
        val err = op.fetchError()
        val data = op.fetchResponse()

        var js = "javascript:$cb({id: $id"

        if (err != null) {
            js += ", err: {source:${JSONObject.quote(err.source.toString())}, code:${err.code}"
            js += err.addition?.let { ",addition:${JSONObject.quote(it)}" } ?: ""
            js += "}"
        }

        // Unlike the error fields, data is spliced in unquoted.
        js += data?.let { ", data: ${it}" } ?: ""

        js += "})"

        sdk.webView?.evaluateJavascript(js, ResultCallback)
    }
}
