/*
 * Builds the app's modal dialogs from inflated layouts and wires each button to one
 * caller-supplied callback. The create methods return a configured dialog that the caller must
 * show. Most show methods pass the finished dialog to the activity's enqueueDialogWithMessage or
 * enqueueDialog instead of showing it. showSync, showWarnDialog and showTitleMessageButton call
 * show() themselves. Only the reward dialog keeps extra state: a pending auto-close Runnable on
 * the activity's handler, which both the timer path and the cancel path clear.
 */
package cc.lanrolix.client.view.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.lanrolix.client.R
import cc.lanrolix.client.activity.BaseActivity
import kotlin.system.exitProcess

object CustomDialogFactory {

    @JvmStatic
    @JvmOverloads
    fun createInterstitialDialog(
        context: BaseActivity,
        @DrawableRes iconResId: Int,
        title: CharSequence?,
        message: CharSequence?,
        gravity: Int = Gravity.CENTER_HORIZONTAL,
        positiveButtonText: CharSequence? = null,
        negativeButtonText: CharSequence? = null,
        cb: ((result: Boolean) -> Unit)? = null
    ): AlertDialog {
        val view = context.layoutInflater.inflate(R.layout.tbase_dialog_app, null)
        val alertDialog = AlertDialog.Builder(context, R.style.Theme_iosDialog_YesNo)
            .setOnCancelListener { cb?.invoke(false) }
            .setCancelable(true)
            .setView(view)
            .create()

        val iconPanel = view.findViewById<View>(R.id.icon_panel)
        val iconView = view.findViewById<ImageView>(android.R.id.icon)
        val titleView = view.findViewById<TextView>(R.id.title)
        val messageView = view.findViewById<TextView>(R.id.content)

        // An id of 0 means no icon. The panel's top padding shrinks by its top margin and the
        // margin becomes 0. For example, padding 24 with margin 16 becomes padding 8 with margin
        // 0.
        if (iconResId == 0) {
            iconPanel.run {
                val lp = layoutParams as ViewGroup.MarginLayoutParams
                setPadding(paddingLeft, paddingTop - lp.topMargin, paddingRight, paddingBottom)
                lp.topMargin = 0
                // Assigning layoutParams back makes the view request a layout, so the changed
                // margin takes effect.
                layoutParams = lp
            }

            // Without an icon, the message takes the title's colour state list, so both texts
            // share one colour.
            messageView.setTextColor(titleView.textColors)
            iconView.visibility = View.GONE
        } else {
            iconView.setImageResource(iconResId)
        }

        // Only null hides a text view. An empty string keeps it visible with no text.
        if (title == null) titleView.visibility = View.GONE
        else titleView.text = title

        if (message == null) messageView.visibility = View.GONE
        else messageView.text = message

        // Gravity is applied even when the message view has been hidden.
        messageView.gravity = gravity

        // button1 acts as the negative button and stays hidden unless negativeButtonText is given.
        val negBtn = view.findViewById<Button>(R.id.button1)
        if (negativeButtonText != null) {
            negBtn.text = negativeButtonText
            negBtn.visibility = View.VISIBLE
            negBtn.setOnClickListener {
                // dismiss() does not fire the OnCancelListener, so cb is called once with false
                // here, not twice.
                cb?.invoke(false)
                alertDialog.dismiss()
            }
        } else negBtn.visibility = View.GONE

        // button2 is always wired as the positive button. With null text it keeps whatever label
        // the layout gives it.
        val posBtn = view.findViewById<Button>(R.id.button2)
        posBtn.setOnClickListener {
            cb?.invoke(true)
            alertDialog.dismiss()
        }
        if (positiveButtonText != null) {
            posBtn.text = positiveButtonText
        }

        return alertDialog
    }

    /**
     * Passes 0 seconds, so no auto-close timer is ever posted for this variant.
     */
    @JvmStatic
    @JvmOverloads
    fun createRewardDialog(
        context: BaseActivity,
        @DrawableRes iconResId: Int,
        title: CharSequence?,
        message: CharSequence?,
        resultCallback: ((result: Boolean) -> Unit)? = null
    ): AlertDialog {
        return createRewardDialogAutoClose(
            context,
            iconResId,
            title,
            message,
            0,
            resultCallback
        )
    }

    /**
     * No button is wired here. onComplete only receives false, either from a cancel or from the
     * timer.
     */
    fun createRewardDialogAutoClose(
        context: BaseActivity,
        @DrawableRes iconResId: Int,
        title: CharSequence?,
        message: CharSequence?,
        autoDismissSeconds: Long,
        onComplete: ((Boolean) -> Unit)? = null
    ): AlertDialog {
        val view = context.layoutInflater.inflate(R.layout.dialog_reward, null)

        view.findViewById<ImageView>(android.R.id.icon).setImageResource(iconResId)
        if (title == null) {
            view.findViewById<View>(android.R.id.title).visibility = View.GONE
        } else {
            view.findViewById<TextView>(android.R.id.title).text = title
        }

        if (message == null) {
            view.findViewById<View>(android.R.id.text1).visibility = View.GONE
        } else {
            view.findViewById<TextView>(android.R.id.text1).text = message
        }

        // Both the cancel listener and the timer Runnable capture this variable, so whichever runs
        // first can clear it for the other.
        var closeTimer: Runnable? = null
        val alertDialog = AlertDialog.Builder(context, R.style.Theme_iosDialog_YesNo)
            .setView(view)
            .setCancelable(true)
            .setOnCancelListener { dialog ->
                closeTimer?.let { context.requireHandler().removeCallbacks(it) }
                // Removing the pending Runnable first means a cancel followed by the delay cannot
                // call onComplete a second time.
                closeTimer = null

                onComplete?.invoke(false)
            }
            .create()
        // A touch outside now counts as a cancel, so it reaches the cancel listener and its timer
        // removal.
        alertDialog.setCanceledOnTouchOutside(true)

        // Zero or negative seconds post nothing, and the dialog then closes only by cancel.
        if (autoDismissSeconds > 0) {
            closeTimer = Runnable {
                context.requireHandler().removeCallbacks(closeTimer)
                closeTimer = null

                // Closing by dismiss rather than cancel keeps the cancel listener from firing, so
                // onComplete is invoked once, on the next line.
                alertDialog.dismiss()
                onComplete?.invoke(false)
            }
            // The delay is in milliseconds. For example, autoDismissSeconds 3 posts the Runnable
            // 3000 ms later.
            context.requireHandler().postDelayed(closeTimer, autoDismissSeconds * 1000)
        }

        return alertDialog
    }

    /**
     * selected sets the initially checked row. cancelable only controls touch-outside closing;
     * back still cancels by the dialog's default, and that calls no listener.
     */
    fun showChoiceDialog(
        context: BaseActivity, cancelable: Boolean,
        array: Array<String>,
        selected: Int,
        onItemClick: ((position: Int) -> Unit)?,
        cancelClickListener: ((dialog: AlertDialog) -> Unit)?,
        confirmClickListener: ((dialog: AlertDialog) -> Unit)?
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCanceledOnTouchOutside(cancelable)
        val contentView = context.layoutInflater.inflate(R.layout.dialog_choice_service, null)

        // onItemClick goes to the adapter, so row taps never close the dialog. Only confirm or
        // cancel close it.
        val adapter = SingleChoiceAdapter(context, array, onItemClick)
        adapter.setCheckedPosition(selected)

        val list = contentView.findViewById<RecyclerView>(R.id.recycle_view)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The dialog is dismissed before the listener runs, so the listener receives an
            // already closed dialog.
            alertDialog.dismiss()
            confirmClickListener?.invoke(alertDialog)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            alertDialog.dismiss()
            cancelClickListener?.invoke(alertDialog)
        }

        // setView: a content view set before the first show is replaced by AlertDialog's own layout.
        alertDialog.setView(contentView)
        context.enqueueDialogWithMessage(alertDialog, null)
    }

    /**
     * Neither button dismisses the dialog. Each listener gets the dialog and must close it itself,
     * or the dialog stays up.
     */
    fun showConfirmDialog(
        context: BaseActivity, cancelable: Boolean,
        positiveClickListener: ((dialog: AlertDialog) -> Unit)?,
        negativeClickListener: ((dialog: AlertDialog) -> Unit)?
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCanceledOnTouchOutside(cancelable)
        // Back always cancels, whatever cancelable says. That cancel calls neither listener.
        alertDialog.setCancelable(true)

        val contentView = context.layoutInflater.inflate(R.layout.dialog_confirm_layout, null)
        contentView.findViewById<Button>(R.id.button2).setOnClickListener {
            positiveClickListener?.invoke(alertDialog)
        }

        contentView.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            negativeClickListener?.invoke(alertDialog)
        }
        // setView: a content view set before the first show is replaced by AlertDialog's own layout.
        alertDialog.setView(contentView)
        context.enqueueDialogWithMessage(alertDialog, null)
    }

    /**
     * No icon handling is done here. A null title or message makes TextView show empty text
     * instead of hiding the view.
     */
    fun showInterstitialNotice(
        context: BaseActivity, cancelable: Boolean,
        inTitle: CharSequence?, inMessage: CharSequence?,
        gotListener: ((dialog: AlertDialog) -> Unit)?
    ) {
        val layout = context.layoutInflater.inflate(R.layout.tbase_dialog_app, null)
        val alertDialog = AlertDialog.Builder(context, R.style.Theme_iosDialog_YesNo)
            .setView(layout)
            .setCancelable(true)
            .create()
        alertDialog.setCanceledOnTouchOutside(cancelable)

        layout.findViewById<TextView>(R.id.title).text = inTitle
        layout.findViewById<TextView>(R.id.content).text = inMessage

        layout.findViewById<Button>(R.id.button2).setOnClickListener {
            alertDialog.dismiss()
            gotListener?.invoke(alertDialog)
        }

        // Goes through enqueueDialog, unlike the other show methods, which use
        // enqueueDialogWithMessage.
        context.enqueueDialog(alertDialog)
    }

    //邀请码确认
    fun showInvitationDialog(
        context: BaseActivity, cancelable: Boolean,
        confirmListener: ((code: String?) -> Unit)?
    ) {
        val contentView =
            context.layoutInflater.inflate(R.layout.dialog_invitation_code_layout, null)
        val alertDialog = AlertDialog.Builder(context)
            .setCancelable(cancelable)
            .setView(contentView)
            .create()
        val et_code = contentView.findViewById<EditText>(R.id.edit_invitation_code)
        // AlertDialog can set FLAG_ALT_FOCUSABLE_IM when it finds no text-input view. Clearing it
        // lets the soft keyboard come up for the code field.
        alertDialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            alertDialog.dismiss()
            val code = et_code.text.toString()
            // An empty field yields null, the same value the cancel button sends, so the listener
            // cannot tell the two apart. Whitespace-only text is passed through unchanged.
            confirmListener?.invoke(if (code.isEmpty()) null else code)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            alertDialog.dismiss()
            confirmListener?.invoke(null)
        }

        context.enqueueDialogWithMessage(alertDialog, null)
    }

    /**
     * Note the parameter order: cancel listener first, then positive listener. The positive
     * listener runs from the logout view.
     */
    fun showLogoutDialog(
        context: BaseActivity,
        cancelable: Boolean,
        cancelClickListener: ((dialog: AlertDialog) -> Unit)?,
        positiveClickListener: ((dialog: AlertDialog) -> Unit)?
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCanceledOnTouchOutside(cancelable)

        val contentView = context.layoutInflater.inflate(R.layout.dialog_logout_layout, null)
        contentView.findViewById<TextView>(R.id.logout).setOnClickListener {
            alertDialog.dismiss()
            positiveClickListener?.invoke(alertDialog)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            alertDialog.dismiss()
            cancelClickListener?.invoke(alertDialog)
        }

        // setView: a content view set before the first show is replaced by AlertDialog's own layout.
        alertDialog.setView(contentView)
        context.enqueueDialogWithMessage(alertDialog, null)
    }

    /**
     * cb gets true from get and false from ignore. A cancel by back or outside touch, allowed only
     * when cancelable is true, calls cb not at all.
     */
    fun showNuEnoughDialog(context: BaseActivity, cancelable: Boolean, cb: ((Boolean) -> Unit)?) {
        val contentView = context.layoutInflater.inflate(R.layout.dialog_nu_enough_layout, null)
        val alertDialog = AlertDialog.Builder(context)
            .setView(contentView)
            .setCancelable(cancelable)
            .create()
        alertDialog.setCanceledOnTouchOutside(cancelable)

        contentView.findViewById<TextView>(R.id.tv_get).setOnClickListener {
            alertDialog.dismiss()

            cb?.invoke(true)
        }

        contentView.findViewById<TextView>(R.id.tv_ignore).setOnClickListener {
            alertDialog.dismiss()
            cb?.invoke(false)
        }

        context.enqueueDialogWithMessage(alertDialog, null)
    }

    /**
     * Only the register and later buttons close the dialog with a result: true and false
     * respectively.
     */
    fun showRegisterNuDialog(
        context: BaseActivity,
        cancelable: Boolean,
        name: String?,
        nodeNumber: String?,
        cb: ((Boolean) -> Unit)? = null
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCanceledOnTouchOutside(cancelable)
        // Because the key listener below consumes every key, back never cancels. Only a touch
        // outside, when cancelable is true, closes the dialog without calling cb.
        alertDialog.setCancelable(true)
        // swallow every key, including back
        alertDialog.setOnKeyListener { _, _, _ -> true }

        val layout = context.layoutInflater.inflate(R.layout.dialog_regsiter_repeater_layout, null)
        val contentText = layout.findViewById<TextView>(R.id.tv_message)
        // name and nodeNumber fill the placeholders of the register_your_machine string resource.
        contentText.text = context.getString(R.string.register_your_machine, name, nodeNumber)

        layout.findViewById<TextView>(R.id.tv_register).setOnClickListener {
            alertDialog.dismiss()
            cb?.invoke(true)
        }

        layout.findViewById<TextView>(R.id.tv_later).setOnClickListener {
            alertDialog.dismiss()
            cb?.invoke(false)
        }

        // setView: a content view set before the first show is replaced by AlertDialog's own layout.
        alertDialog.setView(layout)
        context.enqueueDialogWithMessage(alertDialog, null)
    }

    fun showRemoveHintDialog(
        context: BaseActivity,
        cancelable: Boolean,
        removeClickListener: ((dialog: AlertDialog) -> Unit)?,
        cancelClickListener: ((dialog: AlertDialog) -> Unit)?
    ) {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setCanceledOnTouchOutside(cancelable)

        val contentView = context.layoutInflater.inflate(R.layout.dialog_remove_hint_layout, null)
        contentView.findViewById<TextView>(R.id.remove).setOnClickListener {
            alertDialog.dismiss()
            removeClickListener?.invoke(alertDialog)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            alertDialog.dismiss()
            cancelClickListener?.invoke(alertDialog)
        }

        // setView: a content view set before the first show is replaced by AlertDialog's own layout.
        alertDialog.setView(contentView)
        context.enqueueDialogWithMessage(alertDialog, null)
    }

    /**
     * Returns a showing dialog that neither touch nor back can close. The caller must keep it and
     * dismiss it.
     */
    fun showSync(context: BaseActivity): AlertDialog {
        val dialog = AlertDialog.Builder(context).create()
        // show() comes first so that setContentView below replaces the content after the dialog
        // builds its own layout.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val contentView = context.layoutInflater.inflate(R.layout.dialog_sync, null)
        dialog.setContentView(contentView)
        return dialog
    }


    fun showTitleMessageDialog(
        context: BaseActivity,
        cancelable: Boolean,
        title: CharSequence?,
        message: CharSequence?,
        confirmText: CharSequence?,
        cancelText: CharSequence?,
        cb: ((Boolean) -> Unit)? = null
    ) {
        val layout = context.layoutInflater.inflate(R.layout.dialog_title_message_layout, null)
        val alertDialog = AlertDialog.Builder(context)
            .setView(layout)
            .setCancelable(cancelable)
            .create()

        // A null title hides the title view. A null message is shown as empty text instead.
        if (title == null) {
            layout.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            layout.findViewById<TextView>(R.id.tv_title).text = title
        }

        layout.findViewById<TextView>(R.id.tv_message).text = message ?: ""
        val tv_confirm = layout.findViewById<TextView>(R.id.tv_confirm)
        val tv_cancel = layout.findViewById<TextView>(R.id.tv_cancel)

        // Null button texts keep the labels from the layout.
        if (confirmText != null) tv_confirm.text = confirmText
        if (cancelText != null) tv_cancel.text = cancelText

        // Cancelling by back, allowed only when cancelable is true, calls no callback. Only the
        // two buttons report a result.
        tv_confirm.setOnClickListener {
            alertDialog.dismiss()
            cb?.invoke(true)
        }

        tv_cancel.setOnClickListener {
            alertDialog.dismiss()
            cb?.invoke(false)
        }

        context.enqueueDialogWithMessage(alertDialog, null)
    }

    fun showWarnDialog(
        context: BaseActivity, cancelable: Boolean,
        title: CharSequence?, clickListener: ((dialog: AlertDialog) -> Unit)?
    ) {
        // TextUtils.isEmpty is true for both null and "", so either one throws before any dialog
        // is created.
        if (TextUtils.isEmpty(title)) throw IllegalArgumentException("AlertDialog title can not be empty")

        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.show()
        // cancelable governs only touch-outside closing. Back is taken over by the key listener
        // below.
        alertDialog.setCanceledOnTouchOutside(cancelable)
        alertDialog.setCancelable(true)

        val contentView = context.layoutInflater.inflate(R.layout.dialog_firewal_layout, null)
        alertDialog.setContentView(contentView)
        // back key closes the dialog and terminates the whole process
        alertDialog.setOnKeyListener { _dialog, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                _dialog.dismiss()

                // releaseMonitors runs before the process is killed. Every key other than back is
                // consumed and ignored.
                context.releaseMonitors()
                Process.killProcess(Process.myPid())
                exitProcess(0)
            }
            true
        }
        val mTvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val confirm = contentView.findViewById<Button>(R.id.button2)

        mTvTitle.text = title
        // The confirm button does not dismiss the dialog. The listener receives it and decides
        // what happens.
        confirm.setOnClickListener { clickListener?.invoke(alertDialog) }
    }

    /**
     * Passes null for both button texts, so the layout's own confirm and cancel labels are used.
     */
    fun showTitleMessageDialog(
        context: BaseActivity, cancelable: Boolean,
        title: CharSequence?,
        message: CharSequence?,
        listener: ((Boolean) -> Unit)?
    ) = showTitleMessageDialog(context, cancelable, title, message, null, null, listener)

    /**
     * Shows at once a plain dialog with an icon, a title, a message and one button. The button
     * calls the listener with the dialog, then the dialog closes.
     */
    @JvmStatic
    fun showTitleMessageButton(
        context: Context, icon: Drawable?,
        title: CharSequence?, message: CharSequence?,
        buttonText: CharSequence?, listener: OnDialogClickListener?
    ): android.app.AlertDialog {
        val dialog = android.app.AlertDialog.Builder(context)
            .setIcon(icon)
            .setTitle(title)
            .setMessage(message)
            .create()
        // The listener receives the dialog. The framework then dismisses it after the click, even
        // when the listener is null.
        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, buttonText) { _, _ -> listener?.onClick(dialog) }
        dialog.show()
        return dialog
    }

    /**
     * The not-enough-traffic prompt of the old connect panel, unshown: "get" (tv_get) and
     * "ignore" (tv_ignore) close it and tell their listener.
     */
    @JvmStatic
    fun createTrafficEnough(
        context: BaseActivity,
        ignoreListener: OnDialogClickListener?,
        getListener: OnDialogClickListener?
    ): android.app.AlertDialog {
        // Uses the same layout and ids as showNuEnoughDialog, but builds a framework AlertDialog
        // and returns it instead of queueing it.
        val contentView = context.layoutInflater.inflate(R.layout.dialog_nu_enough_layout, null)
        val alertDialog = android.app.AlertDialog.Builder(context).setView(contentView).create()
        contentView.findViewById<TextView>(R.id.tv_get).setOnClickListener {
            alertDialog.dismiss()
            getListener?.onClick(alertDialog)
        }
        contentView.findViewById<TextView>(R.id.tv_ignore).setOnClickListener {
            alertDialog.dismiss()
            ignoreListener?.onClick(alertDialog)
        }
        return alertDialog
    }

    /** The service is not offered in the user's area; OK tells the listener. Unshown. */
    @JvmStatic
    fun createAreaNoSupportDialog(context: Context, listener: android.content.DialogInterface.OnClickListener?): AlertDialog {
        // The OK button calls the listener, if any, and the dialog then dismisses itself on the
        // click.
        return AlertDialog.Builder(context)
            .setMessage(R.string.area_not_supported)
            .setPositiveButton(android.R.string.ok, listener)
            .create()
    }
}
