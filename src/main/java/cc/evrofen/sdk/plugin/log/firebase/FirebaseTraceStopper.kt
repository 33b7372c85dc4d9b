/*
 * Adds optional JSON arguments as string attributes to a running trace, then stops it; ctx must be
 * a Trace or the cast throws.
 */
package cc.evrofen.sdk.plugin.log.firebase

import com.google.firebase.perf.metrics.Trace

import org.json.JSONObject

class FirebaseTraceStopper(
    private val debug: Boolean
): (Any, JSONObject?) -> Unit {
    override fun invoke(ctx: Any, args: JSONObject?) {
        (ctx as Trace).also { m ->
            if (args != null) for (k in args.keys()) {
                m.putAttribute(k, args[k].toString())
            }
            m.stop()
        }
    }
}
