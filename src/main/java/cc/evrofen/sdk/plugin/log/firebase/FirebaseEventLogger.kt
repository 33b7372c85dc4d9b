/*
 * Sends an event to Firebase Analytics after copying its optional JSON arguments into a Bundle;
 * null arguments send a null Bundle.
 */
package cc.evrofen.sdk.plugin.log.firebase

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import org.json.JSONObject

class FirebaseEventLogger(
    private val debug: Boolean,
    private val context: Context
): (String, JSONObject?) -> Unit {
    override fun invoke(event: String, args: JSONObject?) {
        val b = if (args == null) null else {
            Bundle().apply {
                for (k in args.keys()) {
                    val v = args[k]
                    // Only string and numeric values are kept; Int and Short widen to Long, so an
                    // Int 3 is stored as 3L, and values of any other type are skipped.
                    if (v is String) putString(k, v)
                    else if (v is Long) putLong(k, v)
                    else if (v is Int) putLong(k, v.toLong())
                    else if (v is Float) putFloat(k, v)
                    else if (v is Double) putDouble(k, v)
                    else if (v is Short) putLong(k, v.toLong())
                }
            }
        }
        if (debug) { log("logEvent: firebase: $event: $b") }
        FirebaseAnalytics.getInstance(context).logEvent(event, b)
    }
}
