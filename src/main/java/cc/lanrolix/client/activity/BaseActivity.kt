/*
 * Base class for the app's screens. It registers each activity by tag in the application's
 * activity list, puts an optional toolbar and the content into one vertical container, and offers
 * a loading overlay, a dialog queue, reward text formatting and mission claiming. setToolbar must
 * run after onCreate has created the container and before any setContentView; each content view is
 * wrapped in a FrameLayout that ViewStateHandler manages. Dialogs wait in a DialogQueueDelegate
 * that advances on resume; onDestroy empties the queue, disposes subscriptions and unregisters the
 * activity. checkConfirms handles pending SDK confirms one at a time through pendingConfirm,
 * scanning again after each one finishes.
 */
package cc.lanrolix.client.activity

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import app.dialog.DialogMatcher
import app.change.RewardDspInfo
import app.click.ClickDelegate
import app.click.ToolbarBuilder

import cc.evrofen.client.widget.DialogQueueDelegate
import cc.evrofen.sdk.ActivityBase
import cc.evrofen.sdk.Error
import cc.evrofen.sdk.Operation
import cc.evrofen.sdk.Period
import cc.evrofen.sdk.Reward
import cc.evrofen.sdk.UpgradeInfo
import cc.evrofen.sdk.UserConfirm
import cc.evrofen.sdk.UserMission
import cc.evrofen.sdk.UserNotice
import cc.lanrolix.client.App
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle
import cc.lanrolix.client.utils.ErrorUtils
import cc.lanrolix.client.utils.MissionUtils
import cc.lanrolix.client.utils.RewardMissionConfirmCallback
import cc.lanrolix.client.utils.RewardRegistConfirmCallback
import cc.lanrolix.client.view.ViewStateHandler
import cc.lanrolix.client.view.dialog.CustomDialogFactory

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.regex.Pattern

abstract class BaseActivity : ActivityBase() {

    /**
     * Vertical stack that becomes the real content view: the toolbar, if set, goes first, then one
     * FrameLayout per setContentView call. onCreate creates it, so layout calls need
     * super.onCreate to have run first.
     */
    var containerLayout: LinearLayout? = null
    var toolbarHolder: ToolbarBuilder? = null
    var loadingView: View? = null
    /**
     * Set by the first back press on the root activity and reset 2000 ms later; a second press
     * while it is set finishes the activity.
     */
    var exitPending = false
    var handler: Handler? = null
    var fadeInAnimation: Animation? = null
    var fadeOutAnimation: Animation? = null
    /**
     * Created on the first setContentView and pointed at the newest content frame on each later
     * call.
     */
    var viewStateHandler: ViewStateHandler? = null
    var dialogQueue: DialogQueueDelegate? = null
    /**
     * Receives a Barner notice during checkConfirms together with the Action that marks the notice
     * read and finishes the confirm.
     */
    var noticeCallback: ((UserNotice, Action)->Unit)? = null

    /**
     * The confirm that checkConfirms is handling; while it is non-null, new checks are refused
     * until finishConfirm or clearPendingConfirm resets it.
     */
    var pendingConfirm: UserConfirm? = null
    val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Set by every setContentView overload; setToolbar throws once it is true.
     */
    var contentViewSet = false

    /** Disposed with the activity (onDestroy). */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Key for the application's activity list; a second live activity with the same tag is not
     * added, so it can never count as the root in onBackPressed.
     */
    abstract fun getTag(): String

    /**
     * The indicator fades in only if it was hidden, so repeated calls don't restart the animation.
     * Touches on the whole window are blocked even when createLoadingView was never called.
     */
    open fun showLoading() {
        loadingView?.let { v ->
            if (v.visibility != View.VISIBLE) {
                v.visibility = View.VISIBLE
                v.startAnimation(fadeInAnimation)
            }
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Undoes showLoading: hides the indicator and lets touches through again.
     */
    open fun hideLoading() {
        loadingView?.let {
            it.startAnimation(fadeOutAnimation)
            it.visibility = View.GONE
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (containerLayout == null) {
            containerLayout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
            }
        }
        // Registers the activity at most once per tag; return@forEach only skips to the next item,
        // but found stays true, so a match anywhere prevents the add. List order matters, because
        // index 0 is treated as the root in onBackPressed.
        val app = getApp()
        val tag = getTag()
        var found = false
        app.activities.iterator().forEach {
            if (it.first == tag) {
                found = true
                return@forEach
            }
        }
        if (!found) {
            app.activities.add(Pair(tag, this))
        }

        // Both fades last 200 ms and are reused by showLoading and hideLoading.
        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in).apply {
            duration = 200
        }
        fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out).apply {
            duration = 200
        }
    }

    fun getApp(): App {
        return application as App
    }

    /**
     * Hides any window-decor action bar, then uses reflection to reset private fields of
     * AppCompatDelegateImpl so the delegate treats the window as having no action bar and accepts
     * the toolbar. Reflection errors are printed and the toolbar is still set. A null toolbar only
     * hides the bar and resets the fields.
     */
    override fun setSupportActionBar(toolbar: Toolbar?) {
        if (supportActionBar != null) {
            supportActionBar!!.hide()
        }

        // 通过反射重置AppCompatDelegateImpl中的ActionBar状态
        val delegateClass = findAppCompatDelegateClass(delegate.javaClass)
        delegateClass?.run {
            try {
                getDeclaredField("mHasActionBar").run {
                    isAccessible = true
                    setBoolean(delegate, false)
                }

                getDeclaredField("mWindowNoTitle").run {
                    isAccessible = true
                    setBoolean(delegate, true)
                }

                getDeclaredField("mActionBar").run {
                    isAccessible = true
                    set(delegate, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (toolbar != null) {
            super.setSupportActionBar(toolbar)
        }
    }

    /**
     * Walks up the superclass chain from the delegate's runtime class; it returns null at the top
     * if no class has that exact name, and the field reset is then skipped.
     */
    fun findAppCompatDelegateClass(cls: Class<*>?): Class<*>? {
        if (cls == null) return null
        if (cls.name == "androidx.appcompat.app.AppCompatDelegateImpl") return cls
        return findAppCompatDelegateClass(cls.superclass)
    }

    override fun onResume() {
        super.onResume()
        // Shows the next waiting dialog when the screen comes back to the front.
        dialogQueue?.showNextDialog()
    }

    override fun onDestroy() {
        // Empties the queue before dismissing the shown dialog so no waiting entry is left, then
        // cancels the queue's subscription.
        dialogQueue?.let { q ->
            q.dialogQueue.clear()

            q.currentEntry?.dialog?.let { it.dismiss() }
            q.currentEntry = null
            q.disposable?.let {
                it.dispose()
                q.disposable = null
            }
        }
        dialogQueue = null
        handler?.removeCallbacks(null)
        handler = null

        // Ends every subscription added with addDisposable; a disposed CompositeDisposable also
        // disposes anything added to it later.
        disposables.dispose()
        getApp().run {
            // Unregisters by identity, not by tag. remove is called on the list itself, so the
            // loop must stop right after, because the iterator is no longer valid after a direct
            // remove.
            val iterator = activities.iterator()
            while (iterator.hasNext()) {
                val pair = iterator.next()
                if (pair.second == this@BaseActivity) {
                    activities.remove(pair)
                    break
                }
            }
        }
        loadingView?.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }
        loadingView = null
        super.onDestroy()
    }

    /**
     * Adds the view straight into the container after the toolbar and content frames, then
     * installs the container as the content view again.
     */
    override fun addContentView(contentView: View, params: ViewGroup.LayoutParams) {
        containerLayout!!.addView(contentView, params)
        super.setContentView(containerLayout, layoutParameters)
    }

    /**
     * Returns a new MATCH_PARENT pair on each read.
     */
    val layoutParameters: ViewGroup.LayoutParams
        get() = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

    override fun setContentView(contentView: View) {
        setContentInternal(contentView, layoutParameters)
        contentViewSet = true
    }

    override fun setContentView(contentView: View, params: ViewGroup.LayoutParams) {
        setContentInternal(contentView, params)
        contentViewSet = true
    }

    override fun setContentView(layoutResID: Int) {
        // Inflating with a null parent drops the XML root's layout params, and MATCH_PARENT in
        // both directions is used instead.
        val view = layoutInflater.inflate(layoutResID, null)
        setContentInternal(view, layoutParameters)
        contentViewSet = true
    }

    /**
     * Each call wraps the view in a new FrameLayout, appends it below whatever the container
     * holds, then gives that frame to ViewStateHandler and shows the loaded state.
     */
    fun setContentInternal(view: View?, params: ViewGroup.LayoutParams?) {
        val frameLayout = FrameLayout(this)
        frameLayout.addView(view, params)

        containerLayout!!.addView(frameLayout, layoutParameters)

        super.setContentView(containerLayout, layoutParameters)

        if (viewStateHandler == null) {
            viewStateHandler = ViewStateHandler(this)
        }
        viewStateHandler?.containerView = frameLayout

        viewStateHandler?.showLoadedView()
    }

    /**
     * Creates the Handler lazily on first use; the no-argument constructor ties it to the calling
     * thread's Looper, so the first call must come from a thread that has one, normally the main
     * thread.
     */
    fun requireHandler(): Handler {
        if (handler == null) {
            handler = Handler()
        }
        return handler!!
    }

    /**
     * Builds the toolbar for the given style and puts it above the content. It must come before
     * any setContentView overload. For the *_ICON styles rightRes is a drawable resource, for the
     * *_TEXT styles a string resource. A null left or right action clears that button's click
     * listener. Styles not listed throw IllegalArgumentException.
     */
    fun setToolbar(style: ToolbarStyle, title: CharSequence?, rightRes: Int, left: Action?, right: Action?) {
        var builder: ToolbarBuilder? = null
        when (style) {
            ToolbarStyle.TITLE_TEXT -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(false)
                setRightVisible(true)
                rightButton.text = getString(rightRes)
                setRightDrawable(null)
                rightButton.setOnClickListener(right?.let { ClickDelegate(it) })
                titleView.text = title
            }
            ToolbarStyle.RETURN_TITLE -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(true)
                setLeftIcon(R.drawable.bg_10_vpn_back)
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                setRightVisible(false)
                titleView.text = title
            }
            ToolbarStyle.CLOSE_TITLE -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(true)
                setLeftIcon(R.drawable.ic_close)
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                setRightVisible(false)
                titleView.text = title
            }
            ToolbarStyle.RETURN_TITLE_TEXT -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(true)
                setLeftIcon(R.drawable.bg_10_vpn_back)
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                setRightVisible(true)
                rightButton.text = getString(rightRes)
                setRightDrawable(null)
                rightButton.setOnClickListener(right?.let { ClickDelegate(it) })
                titleView.text = title
            }
            ToolbarStyle.CLOSE_TITLE_TEXT -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(true)
                setLeftIcon(R.drawable.ic_close)
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                setRightVisible(true)
                rightButton.text = getString(rightRes)
                setRightDrawable(null)
                rightButton.setOnClickListener(right?.let { ClickDelegate(it) })
                titleView.text = title
            }
            // The only style whose left button shows neither an icon nor text; it keeps just its
            // click listener.
            ToolbarStyle.TEXT_TITLE_TEXT -> builder = ToolbarBuilder(this).apply {
                leftButton.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
                leftButton.text = null
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                titleView.text = title
                setRightDrawable(null)
                rightButton.text = getString(rightRes)
                rightButton.setOnClickListener(right?.let { ClickDelegate(it) })
                setLeftVisible(true)
                setRightVisible(true)
            }
            // The right button shows the rightRes drawable with blank text.
            ToolbarStyle.RETURN_TITLE_ICON -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(true)
                setLeftIcon(R.drawable.bg_10_vpn_back)
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                setRightVisible(true)
                rightButton.text = ""
                setRightIcon(rightRes)
                rightButton.setOnClickListener(right?.let { ClickDelegate(it) })
                titleView.text = title
            }
            ToolbarStyle.CLOSE_TITLE_ICON -> builder = ToolbarBuilder(this).apply {
                setLeftVisible(true)
                setLeftIcon(R.drawable.ic_close)
                leftButton.setOnClickListener(left?.let { ClickDelegate(it) })
                setRightVisible(true)
                rightButton.text = ""
                setRightIcon(rightRes)
                rightButton.setOnClickListener(right?.let { ClickDelegate(it) })
                titleView.text = title
            }
            else -> throw IllegalArgumentException("style参数非法，不支持该toolbar样式")
        }

        // Checked after the builder is made, so a late call still throws
        // UnsupportedOperationException before anything is added to the container.
        if (contentViewSet) {
            throw UnsupportedOperationException("setToolbar方法必须在setContentView之前调用！")
        }

        toolbarHolder = builder
        // Added before any content, so content added later sits below it; its height comes from
        // the toolbar_height dimension.
        containerLayout!!.addView(
            builder!!.toolbar,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.toolbar_height)
            )
        )

        setSupportActionBar(toolbarHolder!!.toolbar)

        // The title is shown in titleView, not as the action bar's own title.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * Passes rightRes 0 and no right action, so it only suits styles that don't read rightRes;
     * with a *_TEXT style, getString(0) throws Resources.NotFoundException.
     */
    fun setSimpleToolbar(style: ToolbarStyle, title: CharSequence?, left: Action?) {
        setToolbar(style, title, 0, left, null)
    }

    /**
     * Keeps the toolbar's titleView and the framework title in step.
     */
    override fun setTitle(title: CharSequence) {
        toolbarHolder?.run {
            titleView.text = title
        }
        super.setTitle(title)
    }

    override fun onBackPressed() {
        val app = getApp()
        // Only the activity at index 0 of the application's list needs a double press to exit;
        // every other screen goes back normally. For example, a press at t=0 shows the toast, a
        // press before t=2000 ms finishes the activity, and a press after that shows the toast
        // again.
        if (app.activities.size > 0 && app.activities[0].second == this@BaseActivity) {
            if (exitPending) {
                finish()
            } else {
                exitPending = true
                val text = getString(R.string.exit_application)
                val toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
                // Raised 300 px above the bottom edge.
                toast.setGravity(Gravity.BOTTOM, 0, 300)
                toast.show()
                val runnable = Runnable {
                    exitPending = false
                }
                requireHandler().postDelayed(runnable, 2000)
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A shown dialog is dismissed directly; a dialog still waiting is removed from the queue
     * through DialogMatcher and never shows.
     */
    open fun dismissDialog(dialog: Dialog) {
        ensureDialogQueue()
        if (dialogQueue!!.currentEntry?.dialog == dialog) {
            dialog.dismiss()
        } else {
            dialogQueue!!.dialogQueue.removeIf(DialogMatcher(dialog))
        }
    }

    /**
     * cb gets the active env's upgrade info (null without one), after the prompt is queued.
     */
    fun checkForcedUpgrade(cb: ((UpgradeInfo?) -> Unit)? = null) {
        val env = sdk.activeEnv
        val info = env?.upgradeInfo
        // Only a Force policy queues the upgrade prompt; any other policy, or no active env, goes
        // straight to cb.
        if (info?.policy == UpgradeInfo.Policy.Force) {
            ErrorUtils.updateVersionUpgradeDialog(this, null)
        }
        cb?.invoke(info)
    }

    fun isValidEmail(email: String): Boolean {
        // Matches the whole string: a local part of letters, digits, dot, underscore or hyphen, an
        // @, one domain label without dots, then one or two dot-suffixes of at least two
        // characters each. A domain with three dotted suffixes, or one ending in a single-letter
        // suffix, is rejected.
        val pattern = Pattern.compile("([a-zA-Z0-9._-])+@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,}){1,2})")
        return pattern.matcher(email).matches()
    }

    fun createLoadingView() {
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
        }

        // Call this after setContentView, because AppCompat's setContentView clears the children
        // of android.R.id.content. The bar is centred in that frame and drawn over the container;
        // without it, showLoading only blocks touches.
        loadingView = ProgressBar(this).apply {
            visibility = View.GONE
            layoutParams = params
        }

        findViewById<FrameLayout>(android.R.id.content).addView(loadingView)
    }

    fun createShareIntent(): Intent {
        val application = getApp()
        // The share text is the string resource followed directly by the store page link for this
        // package name, offered through a chooser.
        val url = "https://play.google.com/store/apps/details?id=" + application.packageName
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share_content) + url)
        intent.type = "text/plain"
        return Intent.createChooser(intent, getString(R.string.text_share_title))
    }

    /**
     * Returns false without starting anything when no app handles the mailto intent. Request code
     * 1001 ties the result to onActivityResult.
     */
    fun sendFeedbackEmail(): Boolean {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto: help@mail.example")
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject))
        intent.putExtra(Intent.EXTRA_TEXT, "")
        val mailApp = intent.resolveActivity(getApp().packageManager)
        if (mailApp != null) {
            startActivityForResult(intent, 1001)
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Claims the Feedback mission whatever resultCode the mail app returned.
            1001 -> {
                applyMission(UserMission.Type.Feedback)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun applyMission(missionType: UserMission.Type) {
        // Only a non-null error reaches the callback's body, which passes it to
        // handleMissionError; success shows nothing.
        runOperation(user.claimMission(missionType)) {
            it?.run {
                handleMissionError(missionType, this)
            }
        }
    }

    /**
     * Claims the mission like applyMission; callback gets the result after any error is shown.
     */
    fun completeMission(missionType: UserMission.Type, callback: ((Error?) -> Unit)?) {
        runOperation(user.claimMission(missionType), CompleteMissionCallback(this, missionType, callback))
    }

    fun ensureDialogQueue() {
        if (dialogQueue == null) {
            dialogQueue = DialogQueueDelegate()
        }
    }

    /**
     * Appends the dialog to the tail and returns what showNextDialog reports; it returns false
     * without queuing when isNotShowing says the dialog is already shown.
     */
    fun enqueueDialog(dialog: Dialog): Boolean {
        ensureDialogQueue()
        if (dialogQueue!!.isNotShowing(dialog)) {
            dialogQueue!!.dialogQueue.addLast(dialogQueue!!.Entry(dialog = dialog, tag = null))
            return dialogQueue!!.showNextDialog()
        }
        return false
    }

    fun enqueue(dialog: Dialog) {
        enqueueDialog(dialog)
    }

    /**
     * A dialog with the message that closes itself once shown for as many milliseconds as the
     * integer resource durationRes says.
     */
    fun createMessageDialog(message: CharSequence, durationRes: Int): Dialog {
        val dialog = AlertDialog.Builder(this).setMessage(message).create()
        // The timer starts on each show, so a dialog shown again closes again after the full
        // duration.
        dialog.setOnShowListener {
            requireHandler().postDelayed({ dialog.dismiss() }, resources.getInteger(durationRes).toLong())
        }
        return dialog
    }

    /**
     * Puts the dialog at the head, ahead of all waiting dialogs, tagged with message.
     */
    open fun enqueueDialogWithMessage(dialog: Dialog, message: String?) {
        ensureDialogQueue()
        if (dialogQueue!!.isNotShowing(dialog)) {
            dialogQueue!!.dialogQueue.addFirst(dialogQueue!!.Entry(dialog = dialog, tag = message))
            dialogQueue!!.showNextDialog()
        }
    }

    fun formatPeriod(period: Period, useful: Period?): RewardDspInfo? {
        // This is the VIP label, used as the type field of every result.
        val unit = getString(R.string.vip_dsp)
        // Example: value 3 with unit Day gives (3, days unit, vip label).
        when (period.unit) {
            Period.Unit.Min -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_mins_unit),
                unit
            )
            Period.Unit.Second -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_seconds_unit),
                unit
            )
            Period.Unit.Hour -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_hours_unit),
                unit
            )
            Period.Unit.Day -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_days_unit),
                unit
            )
            Period.Unit.Week -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_weeks_unit),
                unit
            )
            Period.Unit.Month -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_months_unit),
                unit
            )
            Period.Unit.Year -> return RewardDspInfo(
                period.value.toLong(),
                getString(R.string.period_years_unit),
                unit
            )
            // Takes its length from useful; the recursion passes null, so it stops after one
            // level, and a useful that is itself a subscription period gives null. Example: useful
            // 1 Month gives (1, months unit, vip label).
            Period.Unit.SubscriptionPeriod -> {
                if (useful != null) {
                    return formatPeriod(useful, null)
                }
                return null
            }
        }
    }

    fun formatReward(reward: Reward, useful: Period? = null): RewardDspInfo? {
        // reward.d must match the type, or the cast throws ClassCastException. VIP rewards
        // are formatted as periods.
        when (reward.type) {
            Reward.Type.NU -> return RewardDspInfo(
                (reward.d as Reward.Nu).amount,
                getString(R.string.reward_mb_unit),
                getString(R.string.reward_type_trafic)
            )
            Reward.Type.SFOX -> return RewardDspInfo(
                (reward.d as Reward.Sfox).amount,
                getString(R.string.reward_sfox_unit),
                getString(R.string.reward_type_sfox)
            )
            Reward.Type.Vip -> return formatPeriod((reward.d as Reward.Vip).period, useful)
        }
    }

    /**
     * Joins one "value unit type" string per reward with the divider resource, skipping rewards
     * that format to null; an empty or all-null array gives an empty string. Example: Nu 500 and
     * Sfox 20 give "500 mb-unit traffic-type", the divider, then "20 sfox-unit sfox-type".
     */
    fun formatRewards(rewards: Array<Reward>, useful: Period? = null): String {
        val texts = ArrayList<String>()
        rewards.iterator().forEach {
            val info = formatReward(it, useful)
            if (info != null) {
                texts.add("${info.value} ${info.unit} ${info.type}")
            }
        }
        if (texts.size > 0) {
            val sep = getString(R.string.reward_join_divider)
            return TextUtils.join(sep, texts)
        }
        return ""
    }

    fun showError(e: Error, cb: ((Boolean) -> Unit)? = null) {
        ErrorUtils.showError(this, e, null)
    }

    /**
     * Only Server MissionLimited errors for the Feedback and Signin missions get a reward-style dialog.
     * Everything else falls through to the generic error display.
     */
    fun handleMissionError(missionType: UserMission.Type, e: Error) {
        if (e.source == Error.Source.Server) {
            when (missionType) {
                UserMission.Type.Feedback -> {
                    if (e.svrError == Error.SvrError.MissionLimited) {
                        ErrorUtils.showRewardDialog(this,
                            R.drawable.ic_dented_sfox,
                            R.string.reward_dialog_title,
                            0
                        )
                        return
                    }
                }
                UserMission.Type.Signin -> {
                    if (e.svrError == Error.SvrError.MissionLimited) {
                        ErrorUtils.showRewardDialog(this,
                            R.drawable.quest_reward_dialog_ic_trophy,
                            R.string.user_mi_limited,
                            R.string.user_mi_limited_msg
                        )
                        return
                    }
                }
                else -> {}
            }
        }

        ErrorUtils.showError(this, e, null)
    }

    /**
     * Handles at most one SDK confirm per call: it scans confirmTypes in order, takes the first
     * one found, stores it in pendingConfirm and shows its dialog or runs its action. A call made
     * while one is pending, or one that finds none, reports (null, false) to cb. When a confirm
     * finishes, cb gets it and the choice, and unless cb returns false the scan runs again; a null
     * cb keeps scanning.
     */
    fun checkConfirms(confirmTypes: Array<UserConfirm.Type>, cb: ((UserConfirm?, Boolean)->Boolean)? = null) {
        //检查是否正在处理个confirm
        pendingConfirm?.run {
            cb?.invoke(null, false)
            return
        }

        for (type in confirmTypes) {
            // Passes the enum ordinal, so reordering UserConfirm.Type changes which confirm type
            // is requested.
            val confirm = user.findConfirm(user.sdk.engineHandle, user.handle, type.ordinal)
            if (confirm != null) {
                pendingConfirm = confirm

                // Clears the pending confirm before calling cb. A second call finds it already
                // cleared and only reports (null, accepted).
                val finishConfirm = fun(accepted: Boolean) {
                    pendingConfirm?.run {
                        // Cleared before cb so the pending guard at the top doesn't stop the
                        // rescan below; this matters when a confirm completes synchronously inside
                        // the same call.
                        clearPendingConfirm()

                        //触发下一步检查
                        if (cb?.invoke(this, accepted) != false) {
                            checkConfirms(confirmTypes, cb)
                        }
                    } ?: cb?.invoke(null, accepted)
                }

                // Adapter for the SDK callback classes; its confirm argument is ignored because
                // pendingConfirm already holds it.
                val confirmCallback = { _: UserConfirm, accepted: Boolean -> finishConfirm(accepted) }

                when (confirm.type) {
                    UserConfirm.Type.RewardRegister -> {
                        val registerConfirm = confirm.d as UserConfirm.RewardRegister
                        // Each Nu or Sfox reward overwrites the previous one, and a zero amount is
                        // passed as null. Example: Nu 100 with no Sfox reward gives ("100", null).
                        var regNu = 0L
                        var regSfox = 0L
                        for (i in registerConfirm.rewards.indices) {
                            val reward = registerConfirm.rewards[i]
                            when (val d = reward.d) {
                                is Reward.Nu -> regNu = d.amount
                                is Reward.Sfox -> regSfox = d.amount
                            }
                        }
                        CustomDialogFactory.showRegisterNuDialog(this, false, if (regNu == 0L) null else "$regNu", if (regSfox == 0L) null else "$regSfox", RewardRegistConfirmCallback(confirmCallback, confirm))
                    }
                    UserConfirm.Type.NewNotice -> {
                        // Only the first unread notice is handled per pass, since every branch
                        // returns; the confirm finishes only after that notice is marked read.
                        for (n in user.getNotices(user.sdk.engineHandle, user.handle)) {
                            if (n.state == UserNotice.State.Readed) {
                                continue
                            }

                            when (n.type) {
                                UserNotice.Type.Barner -> {
                                    // Barner notices are shown by the screen's noticeCallback,
                                    // which must run the given action when finished.
                                    noticeCallback?.invoke(n) {
                                        completeNoticeAndConfirm(n, finishConfirm)
                                    }
                                    return
                                }
                                UserNotice.Type.Splash -> {
                                    CustomDialogFactory.showInterstitialNotice(this, false, n.title, n.content) {
                                        completeNoticeAndConfirm(n, finishConfirm)
                                    }
                                    return
                                }
                                else -> {
                                    // Other notice types have no display and are marked read at
                                    // once.
                                    completeNoticeAndConfirm(n, finishConfirm)
                                    return
                                }
                            }
                        }
                        // Every notice is already read: the confirm is done.
                        finishConfirm(true)
                    }
                    UserConfirm.Type.RewardMission -> {
                        val missionConfirm = confirm.d as UserConfirm.RewardMission
                        val missionCallback = RewardMissionConfirmCallback(confirmCallback, confirm)
                        when (missionConfirm.missionType) {
                            UserMission.Type.Register -> {
                                //免弹窗，直接回调
                                missionCallback(true)
                                return
                            }
                            UserMission.Type.Feedback -> {
                                MissionUtils.enqueueRewardDialog(this, R.drawable.ic_dented_sfox, R.string.reward_dialog_title, R.string.reward_conn_dsp, missionConfirm.rewards, false, missionCallback)
                                return
                            }
                            UserMission.Type.BeInvited -> {
                                MissionUtils.enqueueRewardDialog(this, R.drawable.quest_reward_dialog_ic_exchange, R.string.reward_score_title, R.string.reward_mission_dsp, missionConfirm.rewards, false, missionCallback)
                                return
                            }
                            UserMission.Type.Signin -> {
                                MissionUtils.enqueueRewardDialog(this, R.drawable.quest_reward_dialog_ic_trophy, R.string.reward_mission_title, R.string.reward_mission_dsp, missionConfirm.rewards, false, missionCallback)
                                return
                            }
                            else -> {
                                // Other mission types show nothing and pass false to the callback.
                                missionCallback(false)
                            }
                        }
                    }
                    else -> {
                        // Confirm types with no handling here are completed at once as accepted.
                        confirmCallback(confirm, true)
                    }
                }

                // One confirm per call. The rest follow from finishConfirm's repeat scan.
                return
            }
        }
        // Reached when none of the listed types has a confirm.
        cb?.invoke(null, false)
    }

    /**
     * Removes the confirm from the SDK by id and forgets it; does nothing when none is pending.
     */
    fun clearPendingConfirm() {
        pendingConfirm?.let { confirm ->
            user.run {
                removeConfirm(sdk.engineHandle,
                    handle,
                    confirm.id)
            }
            pendingConfirm = null
        }
    }

    /**
     * Marks the notice read through an SDK operation; cb only ever receives true, and only after
     * success.
     */
    fun completeNoticeAndConfirm(notice: UserNotice, cb: ((Boolean)->Unit)?) {
        user.run {
            val operationHandle = readedNotice(sdk.engineHandle,
                handle,
                notice.id)
            // A zero handle passes no operation to runOperation. On error the confirm stays
            // pending. On success cb clears the pending confirm and moves on to the next one.
            runOperation(if (operationHandle == 0L) null else Operation(sdk.engineHandle, operationHandle, true)) {
                if (it != null) {
                    showError(it)
                } else {
                    cb?.invoke(true)
                }
            }
        }
    }
}

/**
 * Already nullable, so Action and Action? accept the same values, null included.
 */
typealias Action = (() -> Unit)?
