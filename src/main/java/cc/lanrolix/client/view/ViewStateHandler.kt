/*
 * Switches a container between three content states, empty, loading and loaded. The empty and
 * loading views are added to the container at index 0, sized to match the parent, when shown, and
 * removed when hidden. The loaded view is the container's first child and is only shown or hidden.
 * Every state change calls deactiveCurrentView before activeCurrentView, and a container must be
 * set before changeView. Views implementing ViewStateAnimation get startAnimation when added and
 * stopAnimation when removed.
 */
package cc.lanrolix.client.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cc.lanrolix.client.R

class ViewStateHandler (var mContext: Context) {
    var mLayoutInflater : LayoutInflater
    //空内容视图
    var mEmptyView: View
    //内容加载视图
    private var mLoadingView: View
    //正在显示视图
    private var mCurrentView: View
    //获取内容视图
    var mLoadedView: View? = null
    //装载子视图的容器
    var mContainerView: ViewGroup? = null

    private var mViewState: ViewState

    var containerView: ViewGroup?
    get() = mContainerView
    set(value) {
        val tempValue = mContainerView
        when {
            // Setting the same container again is a no-op, so nothing is added twice.
            tempValue == value -> return
            else -> {
                // mLoadedView still refers to the previous container's child at this point, so
                // clearChildView makes that old view visible again before the new one is read.
                clearChildView(value)
                deactiveCurrentView()
                mContainerView = value
                // The first child must be read before activeCurrentView inserts a state view at
                // index 0, or the state view itself would be taken as the loaded view.
                mLoadedView = when(value) {
                    null -> null
                    else -> if (value.childCount > 0) value.getChildAt(0) else null
                }
                mLoadedView?.visibility = View.GONE
                // In the Loaded state the new container's loaded view is shown; without one, Empty.
                if (mViewState == ViewState.Loaded) {
                    if (mLoadedView == null) mViewState = ViewState.Empty
                    mCurrentView = mLoadedView ?: mEmptyView
                }
                activeCurrentView()
            }
        }
    }

    val loadedView: View?
        get() = mLoadedView

    val currentView: View
        get() = mCurrentView

    val viewState: ViewState
        get() = mViewState

    init {
        mLayoutInflater = LayoutInflater.from(mContext)
        mEmptyView = mLayoutInflater.inflate(R.layout.default_page_empty, null)
        mLoadingView = DefaultLoadingView(mContext)
        // Starts in Empty, but nothing is attached until a container is set, because
        // activeCurrentView returns early while mContainerView is null.
        mViewState = ViewState.Empty
        mCurrentView = mEmptyView
    }

    var emptyView: View
    get() = mEmptyView
    set(v) {
        val tempEmptyView = mEmptyView
        when {
            tempEmptyView == v -> return
            else -> {
                // The empty view is only in the container while the state is Empty, so only then
                // is the current view detached.
                if (mViewState == ViewState.Empty)
                    deactiveCurrentView()
                mContainerView?.removeView(tempEmptyView)
                mEmptyView = v
                if (mViewState == ViewState.Empty) {
                    mCurrentView = v
                    activeCurrentView()
                }
            }
        }
    }

    /**
     * Requires the current empty view to contain a TextView with id tv; otherwise findViewById
     * gives null and the cast throws.
     */
    fun setEmptyViewText(sequence: CharSequence) {
        (mEmptyView.findViewById<View>(R.id.tv) as TextView).text = sequence
    }


    var loadingView: View
    get() = mLoadingView
    set(v) {
        val tempLoadingView = mLoadingView
        when {
            tempLoadingView == v -> return
            else -> {
                // The loading view is only attached while the state is Loading, so only then is
                // the current view detached.
                if (mViewState == ViewState.Loading)
                    deactiveCurrentView()
                mContainerView?.removeView(tempLoadingView)
                mLoadingView = v
                if (mViewState == ViewState.Loading) {
                    mCurrentView = v
                    activeCurrentView()
                }
            }
        }
    }


    /**
     * Throws when no container is set. A request for the current state returns early, even with a
     * different view, so calling showLoadingView twice adds the loading view only once.
     */
    fun changeView(viewState: ViewState, view: View) {
        if (mContainerView == null) {
            throw IllegalArgumentException("mContainerView不能为空异常！")
        }
        if (mViewState == viewState) {
            return
        }
        deactiveCurrentView()
        mViewState = viewState
        mCurrentView = view
        activeCurrentView()
    }

    fun showEmptyView() {
        changeView(ViewState.Empty, mEmptyView)
    }

    fun showLoadingView() {
        changeView(ViewState.Loading, mLoadingView)
    }

    fun showLoadedView() {
        // Does nothing when the container had no child, since mLoadedView is then null.
        mLoadedView?.let { changeView(ViewState.Loaded, mLoadedView!!) }
    }

    /**
     * The current view is matched against mLoadedView by equality. The loaded view is only made
     * visible, while any other view is inserted at index 0 below the existing children.
     */
    private fun activeCurrentView() {
        mContainerView ?: return
        when(mCurrentView){
            mLoadedView ->{
                mCurrentView.visibility = View.VISIBLE
            }
            else -> {
                val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                mContainerView!!.addView(mCurrentView, 0, layoutParams)
                when(mCurrentView){
                    is ViewStateAnimation -> {
                        val viewStateAnimation = mCurrentView as ViewStateAnimation
                        viewStateAnimation.startAnimation()
                    }
                }
            }
        }
    }

    private fun deactiveCurrentView() {
        mContainerView ?: return
        when(mCurrentView){
            mLoadedView ->{
                // INVISIBLE keeps the loaded view's layout space, unlike the GONE used when a new
                // container is set.
                mCurrentView.visibility = View.INVISIBLE
            }
            else -> {
                when(mCurrentView){
                    is ViewStateAnimation -> {
                        val viewStateAnimation= mCurrentView as ViewStateAnimation
                        viewStateAnimation.stopAnimation()
                    }
                }
                mContainerView!!.removeView(mCurrentView)
            }
        }
    }

    // Removes the state views from the given container and shows the loaded view again
    private fun clearChildView(group: ViewGroup?) {
        group?.removeView(mEmptyView)
        group?.removeView(mLoadingView)
        mLoadedView?.visibility = View.VISIBLE
    }

    /**
     * Inflates view_loading into itself and finds android.R.id.progress. Its animation only shows
     * or hides that progress bar, so both methods depend on init having found it.
     */
    inner class DefaultLoadingView : RelativeLayout, ViewStateAnimation{
        private var mProgress: ProgressBar? = null

        constructor( context: Context) : super(context)

        init {
            init()
        }


        private fun init() {
            LayoutInflater.from(context).inflate(R.layout.view_loading, this)
            mProgress = this.findViewById(android.R.id.progress)
        }

        override fun startAnimation() {
            mProgress!!.visibility = View.VISIBLE
        }

        override fun stopAnimation() {
            mProgress!!.visibility = View.GONE
        }
    }
}
