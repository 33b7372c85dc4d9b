/*
 * Builds a reward dialog whose body is a string resource filled with the activity's formatted
 * rewards and parsed as HTML, then adds it to the activity's dialog queue.
 */
package cc.lanrolix.client.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.text.HtmlCompat

import cc.evrofen.sdk.Reward
import cc.lanrolix.client.activity.BaseActivity
import cc.lanrolix.client.view.dialog.CustomDialogFactory

internal object MissionUtils {

    fun enqueueRewardDialog(
        activity: BaseActivity,
        @DrawableRes iconId: Int,
        @StringRes titleId: Int,
        @StringRes contentId: Int,
        rewards: Array<Reward>,
        autoClose: Boolean,
        callback: ((Boolean) -> Unit)?
    ) {

        val title = activity.getString(titleId)
        // contentId must take a format argument for the rewards text, and titleId must be a real
        // id: unlike ErrorUtils.showRewardDialog, 0 is not treated as empty.
        val contentString = activity.getString(contentId, activity.formatRewards(rewards))
        val content = HtmlCompat.fromHtml(contentString, HtmlCompat.FROM_HTML_MODE_LEGACY)

        // A false autoClose passes 0L, and the dialog's confirm result is forwarded to the
        // callback.
        val dialog =
            CustomDialogFactory.createRewardDialogAutoClose(activity, iconId, title, content, if (autoClose) 3L else 0L) { confirm ->
                callback?.let { it(confirm) }
            }

        activity.enqueueDialog(dialog)
    }

}
