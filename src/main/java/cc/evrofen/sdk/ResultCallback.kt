/*
 * Shared receiver for evaluateJavascript results, which it ignores.
 */
package cc.evrofen.sdk

import android.webkit.ValueCallback

object ResultCallback : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
    }
}
