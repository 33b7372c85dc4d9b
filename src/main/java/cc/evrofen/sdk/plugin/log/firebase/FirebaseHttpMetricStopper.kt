package cc.evrofen.sdk.plugin.log.firebase

import cc.evrofen.sdk.Error

import com.google.firebase.perf.metrics.HttpMetric

class FirebaseHttpMetricStopper(
    private val debug: Boolean
): (Any, Error?, Int) -> Unit {
    override fun invoke(ctx: Any, error: Error?, size: Int) {
        (ctx as HttpMetric).also {
            // The size argument is recorded as the request payload size.
            it.setRequestPayloadSize(size.toLong())
            // Success reports 200. On error, source Local gives 600+code (code 5 gives 605), Http
            // gives the raw code, Trans gives 650+code, others -1.
            it.setHttpResponseCode(
                if (error == null) 200
                // the response code is offset by the error source
                else when (error.source) {
                    Error.Source.Local -> 600 + error.code
                    Error.Source.Http -> error.code
                    Error.Source.Trans -> 650 + error.code
                    else -> -1
                }
            )
            it.stop()
        }
    }
}
