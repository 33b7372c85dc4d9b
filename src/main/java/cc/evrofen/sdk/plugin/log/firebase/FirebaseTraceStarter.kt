/*
 * Starts a named Firebase Performance trace after attaching each JSON argument to it as an
 * attribute, and returns the running trace.
 */
package cc.evrofen.sdk.plugin.log.firebase

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

import org.json.JSONObject

class FirebaseTraceStarter(
    private val debug: Boolean
): (String, JSONObject?) -> Trace {
    override fun invoke(name: String, args: JSONObject?): Trace {
        if (debug) { log("perfTraceBegin: firebase: $name: $args") }
        return FirebasePerformance.getInstance()
            .newTrace(name)
            .also { m ->
                if (args != null) for (k in args.keys()) {
                    // Values go through toString, so numbers and nested objects are stored as
                    // their text.
                    m.putAttribute(k, args[k].toString())
                }
            }
            .also { it.start() }
    }
}
