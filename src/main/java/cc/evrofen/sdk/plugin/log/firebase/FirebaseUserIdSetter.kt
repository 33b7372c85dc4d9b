/*
 * Forwards the given user ID, which may be null, to the Firebase Analytics instance obtained from
 * the stored context.
 */
package cc.evrofen.sdk.plugin.log.firebase

import android.content.Context

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseUserIdSetter(
    private val debug: Boolean,
    private val context: Context
): (String?) -> Unit {
    override fun invoke(uid: String?) {
        FirebaseAnalytics.getInstance(context).setUserId(uid)
    }
}
