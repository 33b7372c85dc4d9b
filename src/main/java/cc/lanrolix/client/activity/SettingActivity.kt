/*
 * Shows a settings screen of switch rows, one for each entry in items, and turns each switch on
 * when the user's custom attribute of the same name equals "true". Row visibility comes from the
 * item's own flag. The back key and the toolbar return both just finish the activity.
 */
package cc.lanrolix.client.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.annotation.IdRes
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle
import cc.lanrolix.client.view.SwitchItemView

class SettingActivity : BaseActivity() {
    /**
     * Links a custom attribute name to a SwitchItemView id, with a flag for whether that row is
     * shown.
     */
    class SettingItem(val name: String, @IdRes val viewId: Int, val visible: Boolean)

    override fun getTag() = "SettingActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.common_open_enter, R.anim.common_open_exit)

        var title = getString(R.string.text_setting)
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, title) {
            finish()
        }

        setContentView(R.layout.activity_setting)

        for (item in items) {
            val itemView: SwitchItemView? = findViewById(item.viewId)
            // Example: the value "true" turns the switch on, while "TRUE", "1" or no value leaves
            // it off.
            val state =
                user.findCustomAttr(user.sdk.engineHandle, user.handle, item.name) == true.toString()
            // An id missing from the layout is skipped, though its attribute has already been
            // looked up.
            if (itemView != null) {
                itemView.visibility = if (item.visible) View.VISIBLE else View.GONE
                itemView.setSwitchState(state)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            true
        } else super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * Rows are processed in this order; all four are currently marked visible.
         */
        val items = arrayOf<SettingItem>(
            SettingItem("tone", R.id.svw_tone, true),
            SettingItem("auto-connect", R.id.svw_auto_connect, true),
            SettingItem("auto-share-wifi", R.id.svw_share_wifi_vpn, true),
            SettingItem("auto-share-celler", R.id.svw_share_celler_vpn, true)
        )
    }
}
