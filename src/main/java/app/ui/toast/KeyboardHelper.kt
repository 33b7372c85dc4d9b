/*
 * Wraps the InputMethodManager calls. Showing focuses the view first, and hiding uses whatever
 * window token the activity offers.
 */
package app.ui.toast

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows the soft keyboard for a field and hides it again.
 */
object KeyboardHelper {

    fun showKeyboard(activity: Activity, view: View) {
        view.requestFocus()
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(activity: Activity) {
        // When nothing has focus, the decor view still supplies the window's token, so hiding
        // still works.
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
