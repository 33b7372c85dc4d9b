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
            // Success reports 200. On error, source ordinal 0 gives 600+code (code 5 gives 605), 1
            // gives the raw code, 2 gives 650+code, others -1.
            it.setHttpResponseCode(
                if (error == null) 200
                // the response code is offset by the error source
                else when (error.source.ordinal) {
                    0 -> 600 + error.code
                    1 -> error.code
                    2 -> 650 + error.code
                    else -> -1
                }
            )
            it.stop()
        }
    }
}
