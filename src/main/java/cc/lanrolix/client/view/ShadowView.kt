package cc.lanrolix.client.view

import android.app.Activity
import android.view.View

/**
 * Lifts a view above what lies under it so that it casts a shadow (MessagePopup's banner).
 */
class ShadowView private constructor(private val activity: Activity, private val view: View) {

    companion object {
        fun with(activity: Activity, view: View) = ShadowView(activity, view)
    }

    fun initView() {
        view.elevation = 8 * activity.resources.displayMetrics.density
    }
}
