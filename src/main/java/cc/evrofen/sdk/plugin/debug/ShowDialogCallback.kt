/*
 * Shows a callback's result in a debug AlertDialog: the error text, or else the data as JSON
 * indented four spaces.
 */
package cc.evrofen.sdk.plugin.debug

import androidx.appcompat.app.AlertDialog
import cc.evrofen.sdk.Error
import org.json.JSONObject

class ShowDialogCallback(private val dialog: AlertDialog) : (Error?, Any?) -> Unit {
    override fun invoke(e: Error?, data: Any?) {
        if (e != null) {
            dialog.setMessage(e.toString())
        } else {
            // With no error, data must be a JSONObject or this cast throws.
            dialog.setMessage((data as JSONObject).toString(4))
        }
    }
}
