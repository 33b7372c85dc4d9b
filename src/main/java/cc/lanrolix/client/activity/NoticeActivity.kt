/*
 * Shows the user's notices as a list of title and content rows, loaded once when the screen is
 * created. onCreate copies the SDK's notices into the notices list, and NoticeAdapter reads that
 * list by position, so the list must be filled before notifyDataSetChanged is called. Nothing here
 * reloads the list later, so notices that arrive while the screen is open appear only after it is
 * reopened.
 */
package cc.lanrolix.client.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.evrofen.sdk.UserNotice
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle

class NoticeActivity: BaseActivity() {
    private val notices = ArrayList<UserNotice>()

    private var adapter: NoticeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.text_notify_title)) {
            finish()
        }
        setContentView(R.layout.activity_notice)
        adapter = NoticeAdapter()
        val recyclerNotice = findViewById<RecyclerView>(R.id.recycler_notice)
        recyclerNotice.layoutManager = LinearLayoutManager(this)
        recyclerNotice.adapter = adapter

        // Clearing first keeps the list an exact copy of what getNotices returns.
        notices.clear()
        for (notice in user.getNotices(user.sdk.engineHandle, user.handle)) {
            notices.add(notice)
        }

        // This call is needed because the adapter was attached while the list was still empty.
        adapter?.notifyDataSetChanged()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            // Back finishes the activity and consumes the key, and every other key falls through
            // to the default handling.
            KeyEvent.KEYCODE_BACK -> {
                finish()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        notices.clear()
        super.onDestroy()
    }

    override fun getTag(): String = "NoticeActivity"

    inner class NoticeAdapter: RecyclerView.Adapter<NoticeViewHolder>() {
        override fun getItemCount(): Int {
            return notices.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoticeViewHolder {
            val view = layoutInflater.inflate(R.layout.item_notice, parent, false)
            return NoticeViewHolder(view)
        }

        override fun onBindViewHolder(holder: NoticeViewHolder, position: Int) {
            val message = notices[position]
            holder.titleView.text = message.title
            holder.contentView.text = message.content
        }
    }

    class NoticeViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val contentView: TextView = itemView.findViewById(R.id.tv_content)
        val timeView: TextView = itemView.findViewById(R.id.tv_date)
    }
}
