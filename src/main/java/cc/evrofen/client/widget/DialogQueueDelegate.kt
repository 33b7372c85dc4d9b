/*
 * Shows dialogs one at a time from a queue. Each Entry replaces its dialog's dismiss listener with
 * one shared queue listener and remembers any earlier listener. showNextDialog pops the head and
 * shows it only when no dialog is current. When the current dialog is dismissed, its remembered
 * listener runs at once and the next dialog is shown 250 ms later on the main thread. A waiting
 * dialog that is dismissed is removed from the queue and its listener is called. Private Dialog
 * fields are read by reflection to find listeners and the showing flag.
 */
package cc.evrofen.client.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Message

import app.util.ReflectionUtil.readField

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.LinkedList
import java.util.concurrent.TimeUnit

class DialogQueueDelegate {

    /**
     * A listener set on the dialog after the Entry is built replaces the queue listener, and that
     * dialog then no longer moves the queue forward.
     */
    inner class Entry(val dialog: Dialog, val tag: String?) {
        var originalListener: DialogInterface.OnDismissListener? = null
        var extra: Any? = null

        init {
            // 67 (0x43) is the message code Dialog uses for its dismiss callback
            val dismissMessage =
                (readField("mListenersHandler", Dialog::class.java, dialog) as Handler?)
                    ?.obtainMessage(67)?.obj
                    ?: (readField("mDismissMessage", Dialog::class.java, dialog) as Message?)?.obj

            // The listener is kept only if the message payload really is a dismiss listener other
            // than the queue's own (a dialog queued before); anything else is dropped.
            if (dismissMessage is DialogInterface.OnDismissListener && dismissMessage != dismissListenerLazy.value) originalListener = dismissMessage
            dialog.setOnDismissListener(dismissListenerLazy.value)
        }
    }

    val dialogQueue by lazy { LinkedList<Entry>() }
    var currentEntry: Entry? = null
    var disposable: Disposable? = null

    /**
     * Lazy so that every Entry shares one listener instance, which lets init recognise it.
     */
    private val dismissListenerLazy = lazy {
        DialogInterface.OnDismissListener { dialog ->
            if (currentEntry?.dialog == dialog) {
                disposable?.dispose()
                // If the current dialog is dismissed again within 250 ms, the pending timer is
                // disposed and restarted, so only one showNextDialog fires.
                disposable = Single.just(0)
                    .delay(250, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        currentEntry = null
                        disposable = null
                        showNextDialog()
                    }
                // The shown entry was already taken out of the queue, so its listener is called here.
                currentEntry?.originalListener?.onDismiss(dialog)
            }
            // Handles dialogs dismissed before their turn; return@loop stops at the first match,
            // so only that entry is removed.
            var dismissIndex = -1
            run loop@{
                dialogQueue.forEachIndexed { idx, entry ->
                    if (entry.dialog == dialog) {
                        dismissIndex = idx
                        return@loop
                    }
                }
            }
            if (dismissIndex >= 0) {
                dialogQueue.removeAt(dismissIndex).originalListener?.onDismiss(dialog)
            }
        }
    }

    fun isNotShowing(dialog: Dialog) = !(readField("mShowing", Dialog::class.java, dialog) as Boolean)

    fun showNextDialog(): Boolean {
        // Returns false when the queue is empty or a dialog is current, and true once the head has
        // been shown.
        if (dialogQueue.isEmpty()) return false
        if (currentEntry != null) return false
        dialogQueue.removeFirst().apply {
            currentEntry = this
            dialog.show()
        }
        return true
    }

    override fun toString(): String {
        return "DialogQueueDelegate(queue.size = ${dialogQueue.size}, showing = ${currentEntry != null})"
    }
}
