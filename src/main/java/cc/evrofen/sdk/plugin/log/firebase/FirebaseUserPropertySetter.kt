/*
 * Forwards a named user property and its value, which may be null, to the Firebase Analytics
 * instance obtained from the stored context.
 */
package cc.evrofen.sdk.plugin.log.firebase

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseUserPropertySetter(
    private val debug: Boolean,
    private val context: Context
): (String, String?) -> Unit {
    override fun invoke(name: String, v: String?) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, v)
    }
}
