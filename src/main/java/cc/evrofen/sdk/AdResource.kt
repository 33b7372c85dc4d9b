/*
 * Holds the view the ad was loaded into, possibly null, and hands it back unchanged.
 */
package cc.evrofen.sdk

import android.view.View

import androidx.annotation.Keep

/**
 * What an ad backend loaded for an Ad (AdBackend.adLoad, Ad.getResource): the view that shows it.
 */
@Keep
class AdResource(private val view: View?) {
    fun getView(): View? = view
}
