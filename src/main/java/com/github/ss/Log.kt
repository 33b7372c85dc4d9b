/*
 * Being inline, the call creates no lambda object; the message is always built and is logged at
 * info level under the tag "ss".
 */
package com.github.ss

import android.util.Log

/** Logs the message the block builds. */
internal inline fun I(message: () -> String) {
    Log.i("ss", message())
}
