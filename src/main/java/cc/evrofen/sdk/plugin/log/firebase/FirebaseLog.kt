/*
 * Writes the message to logcat at debug level under one fixed tag.
 */
package cc.evrofen.sdk.plugin.log.firebase

import android.util.Log

/**
 * Debug output of the Firebase loggers; they call it only when created with debug.
 */
internal fun log(msg: String) {
    Log.d("FirebaseLogPlugin", msg)
}
