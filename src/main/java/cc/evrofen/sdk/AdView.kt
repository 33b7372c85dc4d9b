/*
 * Hosts one inline ad inside a frame layout, set up from XML attributes or from the adPlace,
 * adStyle and adAutoLoad properties. adLoad asks Sdk.instance for an Ad. The ad's onLoaded
 * callback swaps the ad's view into this layout, and onComplete runs adStop, as detaching does;
 * adStop removes the view and destroys the ad. Changing the place stops the current ad first, and
 * auto-load only starts a new ad once a place is set.
 */
package cc.evrofen.sdk

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import cc.lanrolix.client.R

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0, 0) {

    private var mAdPlace: String? = null
    private var mAdStyle: String? = null
    private var mAdAutoLoad: Boolean = false

    var adPlace: String?
        get() = mAdPlace
        set(value) {
            // Setting the same place again does nothing, so the current ad keeps running.
            if (value == mAdPlace) return

            adStop()
            mAdPlace = value
            if (mAdPlace != null && mAdAutoLoad) {
                adLoad()
            }
        }

    var adStyle: String?
        get() = mAdStyle
        set(value) {
            mAdStyle = value
        }
    var adAutoLoad: Boolean
        get() = mAdAutoLoad
        set(value) {
            if (value == mAdAutoLoad) return

            mAdAutoLoad = value
            // Loads only when no ad is held yet. Turning auto-load off leaves a running ad alone.
            if (null == mAd && null != mAdPlace && mAdAutoLoad) {
                adLoad()
            }
        }

    private var mAdView: View? = null
    private var mAd: Ad? = null

    init {
        if (null != attrs) {
            // Attributes are read once here. The array is recycled right after, so it must not be
            // used past this block.
            val array = context.obtainStyledAttributes(attrs, R.styleable.AdView, 0, 0)
            mAdPlace = array.getString(R.styleable.AdView_adPlace)
            mAdStyle = array.getString(R.styleable.AdView_adStyle)
            mAdAutoLoad = array.getBoolean(R.styleable.AdView_adAutoLoad, false)
            array.recycle()
            if (null != mAdPlace && mAdAutoLoad) {
                adLoad()
            }
        }
    }

    fun adLoad() {
        // Needs Sdk.instance and a non-null place or it throws. An ad still held is destroyed
        // first. If createAd returns null, mAd stays null and show is skipped.
        mAd?.destory()
        mAd = Sdk.instance!!.createAd(context, mAdPlace!!, Ad.ViewType.Inline)
                ?.viewStyle(mAdStyle)
                ?.onLoaded {
                    // Removes the earlier view first, so the frame holds at most one ad view.
                    if (null != mAdView) {
                        removeView(mAdView)
                    }
                    mAdView = mAd?.getResource()?.getView()
                    if (null != mAdView) {
                        addView(mAdView)
                    }
                }
                ?.onComplete {
                    adStop()
                }
        mAd?.show()
    }

    fun adStop() {
        if (null != mAdView) {
            removeView(mAdView)
        }
        mAdView = null
        mAd?.destory()
        mAd = null
    }

    /**
     * Detaching tears the ad down, and nothing here reloads it when the view is attached again.
     */
    override fun onDetachedFromWindow() {
        adStop()
    }
}
