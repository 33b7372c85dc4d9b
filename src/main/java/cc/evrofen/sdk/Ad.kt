/*
 * Kotlin handle for a native ad. Each call passes the engine handle and the ad handle to a native
 * method, and an ad handle of 0 means the ad has been destroyed. Getters then return null or 0.0
 * without calling native code. Load and completion lambdas are wrapped in Callback objects and
 * given to native setters, and the view style is stored only on the Kotlin side.
 */
package cc.evrofen.sdk

import android.content.Context

import androidx.annotation.Keep

/**
 * As a data class, equals and hashCode include _ad, so when destory sets it to 0 the ad no longer
 * matches the same entries in lists.
 */
@Keep
data class Ad internal constructor(
    val _android_engine: Long,
    var _ad: Long,
    val context: Context
) {
    @Keep
    enum class State {
        Init, Loading, Showing, Success, Error;
    }

    @Keep
    enum class ViewType {
        Inline, Popup;
    }

    class Callback(private val callback: (Ad) -> Unit, private val ad: Ad) {
        @Keep
        fun invoke() {
            callback(ad)
        }
    }

    init {
        // setContext runs during construction, before any callback can be registered.
        setContext(_android_engine, _ad)
    }

    var mViewStyle: String? = null

    /**
     * Returns this so calls can chain, as in ad.onLoaded { }.onComplete { }.viewStyle(s).
     */
    fun onComplete(cb: (Ad) -> Unit): Ad {
        setOnComplete(_android_engine, _ad, Callback(cb, this))
        return this
    }

    fun onLoaded(cb: (Ad) -> Unit): Ad {
        setOnLoaded(_android_engine, _ad, Callback(cb, this))
        return this
    }


    external private fun cancel(engine: Long, ad: Long)
    external private fun destory(engine: Long, ad: Long)
    external private fun getError(engine: Long, ad: Long): Error?
    external private fun getResource(engine: Long, ad: Long): AdResource?
    external private fun getShowProgress(engine: Long, ad: Long): Double
    external private fun getState(engine: Long, ad: Long): State
    external private fun getViewType(engine: Long, ad: Long): ViewType
    external private fun setContext(engine: Long, ad: Long)
    external private fun setOnComplete(engine: Long, ad: Long, callback: Callback)
    external private fun setOnLoaded(engine: Long, ad: Long, callback: Callback)
    external private fun show(engine: Long, ad: Long)

    fun cancel() {
        if (_ad != 0L) cancel(_android_engine, _ad)
    }

    /**
     * Zeroing _ad after the native destroy turns later calls into no-ops.
     */
    fun destory() {
        if (_ad != 0L) {
            destory(_android_engine, _ad)
            _ad = 0L
        }
    }

    /**
     * True for Success or Error; a destroyed ad has a null state and counts as not completed.
     */
    fun getCompleted(): Boolean {
        return when (getState()) {
            Ad.State.Success, Ad.State.Error -> true
            else -> false
        }
    }

    fun getError(): Error? {
        return if (_ad == 0L) null else getError(_android_engine, _ad)
    }

    fun getLoading() = getState() == Ad.State.Loading

    fun getResource(): AdResource? {
        return if (_ad == 0L) null else getResource(_android_engine, _ad)
    }

    fun getShowProgress(): Double {
        return if (_ad == 0L) 0.0 else getShowProgress(_android_engine, _ad)
    }

    fun getShowing() = getState() == Ad.State.Showing

    fun getState(): State? {
        return if (_ad == 0L) null else getState(_android_engine, _ad)
    }

    fun getViewStyle(): String? {
        return mViewStyle
    }

    fun getViewType(): ViewType? {
        return if (_ad == 0L) null else getViewType(_android_engine, _ad)
    }

    fun show() {
        show(_android_engine, _ad)
    }

    fun viewStyle(value: String?): Ad {
        mViewStyle = value
        return this
    }
}
