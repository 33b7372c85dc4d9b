/*
 * Creates a Firebase Performance HTTP metric for a URL and SDK request method, starts it and
 * returns the running metric to the caller.
 */
package cc.evrofen.sdk.plugin.log.firebase

import cc.evrofen.sdk.Sdk

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.HttpMetric

class FirebaseHttpMetricStarter(
    private val debug: Boolean
): (String, Sdk.Method) -> HttpMetric {
    override fun invoke(url: String, method: Sdk.Method): HttpMetric {
        if (debug) { log("perfHttpBegin: firebase: $method $url") }
        return FirebasePerformance.getInstance()
            .newHttpMetric(url, when (method) {
                Sdk.Method.Get -> "GET"
                Sdk.Method.Post -> "POST"
                Sdk.Method.Put -> "PUT"
                Sdk.Method.Delete -> "DELETE"
                Sdk.Method.Patch -> "PATCH"
            })
            .also { it.start() }
    }
}
