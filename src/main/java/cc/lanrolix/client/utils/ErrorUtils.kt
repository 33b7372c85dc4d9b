/*
 * Turns SDK errors into on-screen feedback for a BaseActivity. showError sends local ForceUpgrade
 * to the upgrade dialog and five server codes to their own toasts; every other error falls through
 * to the generic network-error toast. The upgrade path builds an interstitial dialog from the
 * active environment's upgrade info and adds it to the activity's dialog queue under the tag
 * "VersionUpgradeDialog", replacing any tagged dialog it finds. It stores the info on that queue
 * entry, so a repeat call with equal info is ignored. Confirming opens a store link via
 * resolveMarketIntent or starts UpgradeService.
 */
package cc.lanrolix.client.utils

import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.net.toUri
import androidx.core.text.HtmlCompat

import app.ui.toast.ToastHelper

import cc.evrofen.sdk.Error
import cc.evrofen.sdk.UpgradeInfo
import cc.lanrolix.client.R
import cc.lanrolix.client.activity.BaseActivity
import cc.lanrolix.client.service.UpgradeService
import cc.lanrolix.client.view.dialog.CustomDialogFactory

internal object ErrorUtils {

    private fun info(message: String) {
        Log.i("ErrorUtils", message)
    }

    /**
     * Builds a VIEW intent for the url. If its "markets" query parameter lists packages separated
     * by a comma and an optional space, each is tried in order, and the intent comes back pinned
     * to the first package with a matching activity. For example, "markets=a.b, c.d" tries a.b,
     * then c.d. An empty url, or any exception while parsing, returns null.
     */
    fun resolveMarketIntent(context: BaseActivity, url: String): Intent? {
        if (url.isNotEmpty()) {
            try {
                val uri = url.toUri()
                val markets = uri.getQueryParameter("markets")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                if (!markets.isNullOrEmpty()) {
                    markets.split(", ?".toRegex()).toTypedArray().forEach { market ->
                        intent.setPackage(market)
                        if (intent.resolveActivity(context.packageManager) != null) {
                            return intent
                        }
                    }
                    // No listed market resolved, and the intent still carries the last one tried,
                    // so the package is cleared and the system picks a handler.
                    intent.setPackage(null)
                }
                return intent
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * 通用异常处理
     */
    fun showError(ctx: BaseActivity, err: Error, callback: ((Boolean) -> Unit)?) {

        info("showError: $err")

        // Only the cases below return early, and every unmatched source or code reaches
        // showNetError at the end.
        when (err.source) {

            // 内部错误
            Error.Source.Local -> {
                when (err.localError) {
                    // 版本过低
                    Error.LocalError.ForceUpgrade -> {
                        // The callback is used only on this path; the toast branches and
                        // showNetError never invoke it.
                        return updateVersionUpgradeDialog(ctx, callback)
                    }
                    else -> {

                    }
                }
            }
            // server side error
            Error.Source.Server -> {
                when (err.svrError) {
                    Error.SvrError.VerifyCodeNotExist, Error.SvrError.VerifyCodeCountLimit, Error.SvrError.VerifyCodeExpired -> {
                        Toast.makeText(
                            ctx,
                            ctx.getString(R.string.text_code_limit),
                            Toast.LENGTH_LONG
                        ).apply {
                            // The vertical offset lifts the toast above the bottom edge, the same
                            // placement as in showNetError.
                            setGravity(Gravity.BOTTOM, 0, 300)
                        }.show()
                        return
                    }
                    Error.SvrError.InvitationInvalid -> {
                        ToastHelper.show(ctx, ctx.getString(R.string.text_invitation_code_error))
                        return
                    }
                    Error.SvrError.InvitationLimited -> {
                        ToastHelper.show(ctx, ctx.getString(R.string.text_code_run_out))
                        return
                    }
                    Error.SvrError.InvitationSelf -> {
                        ToastHelper.show(ctx, ctx.getString(R.string.text_cannot_invite_yourself))
                        return
                    }
                    Error.SvrError.BindingAccountAlreadyUsed -> {
                        ToastHelper.show(ctx, ctx.getString(R.string.error_bind_account_already_used))
                        return
                    }
                    else -> {

                    }
                }
            }
            else -> {

            }

        }


        showNetError(ctx, err)
    }

    /**
     * The raw error text is appended only when the active environment is named "dev"; a null
     * environment gets the plain message.
     */
    fun showNetError(ctx: BaseActivity, error: Error) {
        Toast.makeText(
            ctx,
            if (ctx.sdk.activeEnv?.envName == "dev") {
                ctx.getString(R.string.error_net_error) + "($error)"
            } else {
                ctx.getString(R.string.error_net_error)
            },
            Toast.LENGTH_LONG
        ).apply {
            setGravity(Gravity.BOTTOM, 0, 300)
        }.show()
    }


    fun updateVersionUpgradeDialog(ctx: BaseActivity, cb: ((Boolean) -> Unit)?) {
        // Checks the entry being shown first, then the waiting entries, for a dialog with the
        // upgrade tag.
        var versionUpgradeDialog = ctx.dialogQueue?.let { queue ->
            queue.currentEntry.let { entry ->
                if (entry?.tag == "VersionUpgradeDialog") entry?.dialog
                else queue.dialogQueue.find { it.tag == "VersionUpgradeDialog" }?.dialog
            }
        }
        val curUpgradeInfo = ctx.sdk.activeEnv?.upgradeInfo
        // no upgrade info, break
        if (curUpgradeInfo == null) {
            // With no upgrade info, any stale upgrade dialog is removed and the caller is told
            // false.
            versionUpgradeDialog?.let { ctx.dismissDialog(it) }
            cb?.invoke(false)
            return
        } else {
            if (versionUpgradeDialog != null) {
                // Reads the upgrade info saved on the existing dialog's queue entry, which is set
                // at the end of this method.
                val thisUpgradeInfo = ctx.dialogQueue?.let { q -> q.currentEntry?.takeIf { it.dialog == versionUpgradeDialog } ?: q.dialogQueue.find { it.dialog == versionUpgradeDialog } }?.extra
                if (curUpgradeInfo == thisUpgradeInfo) {
                    // updateInfo is still running, ignore this another update call
                    cb?.invoke(false)
                    return
                }
            }
        }
        // old dialog will be dismiss and reset
        versionUpgradeDialog?.let {
            ctx.dismissDialog(it)
            versionUpgradeDialog = null
        }

        // Under the Force policy the negative button text is null, so no "later" choice is
        // offered; a null title or content becomes empty text.
        versionUpgradeDialog = CustomDialogFactory.createInterstitialDialog(
            ctx,
            R.drawable.dlg_upgrade_title,
            curUpgradeInfo.title ?: "",
            HtmlCompat.fromHtml(curUpgradeInfo.content ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY),
            Gravity.START,
            ctx.getString(R.string.text_download),
            if (curUpgradeInfo.policy == UpgradeInfo.Policy.Force) null else ctx.getString(R.string.upgrade_later),
            { confirm ->
                if (confirm == true) {
                    // Only External and Download act; any other way does nothing, and a confirm
                    // never calls cb.
                    when (curUpgradeInfo.way) {
                        // open the upgrade url
                        UpgradeInfo.Way.External -> {
                            try {
                                resolveMarketIntent(ctx, curUpgradeInfo.url ?: "")?.let { ctx.startActivity(it) }
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(ctx, e.message, Toast.LENGTH_LONG).show()
                            }
                        }
                        // download the APK: the version is saved (with its update message), then
                        // UpgradeService downloads it with a progress notification and opens the installer
                        UpgradeInfo.Way.Download -> {
                            ctx.getApp().versionManager.checkVersion().subscribe({ version ->
                                ctx.startService(Intent(ctx, UpgradeService::class.java)
                                    .setAction("cc.lanrolix.client.ACTION_UPGRADE_APP")
                                    .putExtra("cc.lanrolix.client.Version", version))
                            }, { e -> Toast.makeText(ctx, e.message, Toast.LENGTH_LONG).show() })
                        }
                        else -> {
                        }
                    }
                } else {
                    // A non-forced decline drops the local reference and reports true to the
                    // caller. Under Force, a decline does nothing here.
                    if (curUpgradeInfo.policy != UpgradeInfo.Policy.Force) {
                        versionUpgradeDialog = null
                        cb?.invoke(true)
                    }
                }
            }
        )

        // Forced dialogs ignore outside touches, and cancelling one, for example with back,
        // finishes the app's activities.
        versionUpgradeDialog!!.setCanceledOnTouchOutside(curUpgradeInfo.policy != UpgradeInfo.Policy.Force)
        if (curUpgradeInfo.policy == UpgradeInfo.Policy.Force) {
            versionUpgradeDialog!!.setOnCancelListener {
                ctx.getApp().finishActivities()
            }
        }
        // The lookup below finds this dialog's entry (shown or waiting), so it has to follow the
        // enqueue.
        versionUpgradeDialog!!.let {
            ctx.enqueueDialogWithMessage(it, "VersionUpgradeDialog")
        }
        versionUpgradeDialog!!.let { dialog ->
            // remember which upgrade info the queued dialog shows
            ctx.dialogQueue?.let { q -> q.currentEntry?.takeIf { it.dialog == dialog } ?: q.dialogQueue.find { it.dialog == dialog } }?.extra = curUpgradeInfo
        }
    }

    /**
     * A resource id of 0 yields empty text instead of a lookup. The dialog goes straight into the
     * queue with 3L as its auto-close value and no callback.
     */
    fun showRewardDialog(activity: BaseActivity, @DrawableRes iconId: Int, @StringRes titleId: Int, @StringRes contentId: Int) {
        activity.enqueueDialog(
            CustomDialogFactory.createRewardDialogAutoClose(
                activity,
                iconId,
                if (titleId == 0) "" else activity.getString(titleId),
                if (contentId == 0) "" else activity.getString(contentId),
                3L
            )
        )
    }
}
