/*
 * Inflates a toolbar layout and gives chainable setters for its left button, right button and
 * title view, each returning the builder through apply. The visibility setters switch between
 * VISIBLE and GONE, so a hidden button gives up its space. The icon setters load a drawable with
 * the context's theme and put it on the left side of the button's text.
 */
package app.click

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import cc.lanrolix.client.R

class ToolbarBuilder(private val context: Context) {

    /**
     * Inflated with a null root, so the XML root's layout params are not applied until the caller
     * adds the toolbar to a parent.
     */
    val toolbar = LayoutInflater.from(context).inflate(R.layout.view_toolbar, null) as Toolbar

    val rightButton: TextView = toolbar.findViewById(R.id.tv_right_button)
    val leftButton: TextView = toolbar.findViewById(R.id.tv_left_button)
    val titleView: TextView = toolbar.findViewById(R.id.tv_title_toolbar)

    fun setRightVisible(visible: Boolean) = apply {
        rightButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLeftVisible(visible: Boolean) = apply {
        leftButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLeftIcon(@DrawableRes icon: Int) = apply {
        // An id of 0 counts as no icon and leaves the current drawable as it is; to clear the
        // right icon, pass null to setRightDrawable.
        if (icon != 0) {
            val drawable = ResourcesCompat.getDrawable(context.resources, icon, context.theme)
            leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    fun setRightIcon(@DrawableRes icon: Int) = apply {
        if (icon != 0) {
            setRightDrawable(ResourcesCompat.getDrawable(context.resources, icon, context.theme))
        }
    }

    fun setRightDrawable(drawable: Drawable?) = apply {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

}
