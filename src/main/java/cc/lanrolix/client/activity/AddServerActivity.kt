/*
 * Lets the user pick a server from the selections the SDK returns. Each row shows a country name,
 * a flag, a check mark on the chosen entry and a recommend label on the first row. The choice is
 * kept locally in selection, which is seeded from user.userSelection, and is written back to the
 * SDK only by commitSelection. Both the toolbar back action and the hardware back key call
 * commitSelection. While resumed, one monitor rebuilds the list on country-selection updates and
 * another re-syncs the local choice on user-argument updates; both are released in onPause. A
 * nested item decoration draws the dividers between rows, with start and end margins.
 */
package cc.lanrolix.client.activity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.change.ServerSelectListener
import app.network.CountryNames
import cc.evrofen.sdk.Event
import cc.evrofen.sdk.UserSelection
import cc.lanrolix.client.R
import cc.lanrolix.client.toolbar.ToolbarStyle
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class AddServerActivity : BaseActivity() {
    override fun getTag() = "AddServerActivity"
    /**
     * Rows bound by ServerAdapter, in the order getSelections returns them; refreshServerList
     * refills the whole list.
     */
    private val servers = mutableListOf<UserSelection>()
    @JvmField
    var selection: UserSelection? = null

    private var adapter: ServerAdapter? = null
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(R.anim.server_list_enter, R.anim.server_list_exit)
        // Toolbar back goes through commitSelection, not just finish, so the pending choice is
        // saved before closing.
        setSimpleToolbar(ToolbarStyle.RETURN_TITLE, getString(R.string.text_add_server_title)) { commitFrom(this) }
        setContentView(R.layout.activity_add_server)
        createLoadingView()

        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
            setColorSchemeResources(android.R.color.black, R.color.colorPrimary, android.R.color.holo_red_light)
        }

        emptyView = findViewById(R.id.empty_view)

        findViewById<RecyclerView>(R.id.recyclerView_spare).apply {
            layoutManager = LinearLayoutManager(this@AddServerActivity)
            // The theme's listDivider, read in the constructor, is replaced by the m18 drawable
            // only when that drawable resolves.
            addItemDecoration(DividerItemDecoration(this@AddServerActivity, DividerItemDecoration.VERTICAL).apply {
                ResourcesCompat.getDrawable(this@AddServerActivity.resources, R.drawable.drawable_divider_m18, this@AddServerActivity.theme)?.let {
                    divider = it
                }
                // 18dp margins on both sides, rounded to pixels
                marginStart = (this@AddServerActivity.resources.displayMetrics.density * 18.0f + 0.5f).toInt()
                // Example: at density 2.75, 18 × 2.75 = 49.5, plus 0.5 is 50.0, which truncates to
                // 50 px per side.
                marginEnd = (this@AddServerActivity.resources.displayMetrics.density * 18.0f + 0.5f).toInt()
            })

            // Kept so refreshServerList and syncSelection can notify the adapter.
            this@AddServerActivity.adapter = ServerAdapter().also { setAdapter(it) }
        }

        // Start from the choice currently saved on the user.
        selection = user.userSelection
    }

    /**
     * Back is consumed here, because commitSelection finishes the activity itself; every other key
     * falls through to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            commitSelection()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    fun commitSelection() {
        // Writes only when the choice differs by equals. It sends the selection's string form, or
        // null when nothing is chosen; finish runs in both cases.
        if (selection != user.userSelection) user.setSelection(user.sdk.engineHandle, user.handle, selection?.toString())
        finish()
    }

    override fun onPause() {
        releaseMonitors()
        super.onPause()
    }

    override fun onDestroy() {
        servers.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // List refresh and selection sync each run once right away, so the screen is current on
        // resume even before any event arrives.
        createMonitor {
            refreshFrom(this)
        }.subscribe(Event.Type.UserSelectionCounryUpdated)
        refreshServerList()
        createMonitor { syncFrom(this) }.subscribe(Event.Type.UserArgsUpdated)
        syncSelection()
    }

    /**
     * Static helpers that forward to the instance methods; used as the toolbar callback and the
     * monitor callbacks.
     */
    companion object {
        fun commitFrom(activity: AddServerActivity) {
            activity.commitSelection()
        }

        fun refreshFrom(activity: AddServerActivity) {
            activity.refreshServerList()
        }

        fun syncFrom(activity: AddServerActivity) {
            activity.syncSelection()
        }
    }

    fun refreshServerList() {
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        // Stop the swipe spinner, since this pass reloads the data.
        if (refreshLayout.isRefreshing) refreshLayout.isRefreshing = false
        servers.clear()
        // The SDK result is copied entry by entry, keeping its order; the adapter marks position 0
        // as recommended.
        user.getSelections(user.sdk.engineHandle, user.handle).let { set ->
            set.forEach {
                servers.add(it)
            }
        }
        adapter?.notifyDataSetChanged()
        // With no rows, hide the list and show the empty message instead.
        if (servers.isEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerView_spare)?.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView_spare)?.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
        }
    }

    fun syncSelection() {
        // When the saved selection has changed, it replaces the local pending choice.
        if (selection == user.userSelection) return
        selection = user.userSelection

        // No rows are bound, so there is nothing to redraw.
        if (servers.isEmpty()) return
        adapter?.notifyDataSetChanged()
    }

    class ServerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val serverName: TextView = view.findViewById(R.id.tv_server)
        val selectedIcon: ImageView = view.findViewById(R.id.iv_select)
        val countryIcon: ImageView = view.findViewById(R.id.iv_country)
        val recommendLabel: TextView = view.findViewById(R.id.tv_recommend)
    }

    /**
     * For a vertical list, draws a horizontal line at the bottom of each row, inset by marginStart
     * and marginEnd. For a horizontal list, draws a vertical line at the right edge of each child.
     */
    class DividerItemDecoration(context: Context, private var orientation: Int) :
        RecyclerView.ItemDecoration() {

        companion object {
            val HORIZONTAL = LinearLayout.HORIZONTAL
            val VERTICAL = LinearLayout.VERTICAL

            private val ATTRS = intArrayOf(android.R.attr.listDivider)
        }

        var divider: Drawable? = null
        var marginStart = 0
        var marginEnd = 0
        /**
         * When false, onDraw draws nothing, but getItemOffsets still reserves the divider space.
         */
        var enabled = true

        /**
         * Scratch rect reused for each child's bounds, so no allocation happens per draw.
         */
        private val bounds = Rect()

        init {
            // Default divider comes from the theme's android:listDivider and may be null.
            var styledAttributes = context.obtainStyledAttributes(ATTRS)
            divider = styledAttributes.getDrawable(0)
            styledAttributes.recycle()
            setOrientation(orientation)
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Local copy so the mutable property can be smart-cast after the null check.
            val divider = divider
            if (divider == null) {
                outRect.set(0, 0, 0, 0)
                return
            }
            if (orientation == VERTICAL) {
                // Each item gets space below it equal to the drawable's height; horizontal lists
                // get space to the right equal to its width.
                outRect.set(0, 0, 0, divider.intrinsicHeight)
            } else {
                outRect.set(0, 0, divider.intrinsicWidth, 0)
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            if (parent.layoutManager == null || divider == null || !enabled) {
                return
            }
            if (orientation == VERTICAL) {
                drawVertical(canvas, parent)
            } else {
                drawHorizontal(canvas, parent)
            }
        }

        private fun setOrientation(orientation: Int) {
            // Anything other than LinearLayout's two orientations throws IllegalArgumentException.
            require(!(orientation != HORIZONTAL && orientation != VERTICAL)) { "Invalid orientation. It should be either HORIZONTAL or VERTICAL" }
            this.orientation = orientation
        }

        private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
            canvas.save()
            val left: Int
            val right: Int

            // With clipToPadding, the line spans the padded area minus the margins, and drawing is
            // clipped to that area; otherwise it spans the full width minus the margins.
            if (parent.clipToPadding) {
                left = parent.paddingLeft + marginStart
                right = parent.width - parent.paddingRight - marginEnd
                canvas.clipRect(
                    left, parent.paddingTop, right,
                    parent.height - parent.paddingBottom
                )
            } else {
                left = marginStart
                right = parent.width - marginEnd
            }

            val childCount = parent.childCount
            // Stops one short of the last child, so no line is drawn under the last visible row.
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)
                parent.getDecoratedBoundsWithMargins(child, bounds)
                // Anchored to the decorated bottom plus translationY, so lines follow animating
                // rows. Example: bottom 300, translationY 12.4 and height 2 give a line from 310
                // to 312.
                val bottom = bounds.bottom + Math.round(child.translationY)
                val top = bottom - divider!!.intrinsicHeight
                divider!!.setBounds(left, top, right, bottom)
                divider!!.draw(canvas)
            }
            canvas.restore()
        }

        private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
            canvas.save()
            val top: Int
            val bottom: Int

            if (parent.clipToPadding) {
                top = parent.paddingTop
                bottom = parent.height - parent.paddingBottom
                canvas.clipRect(
                    parent.paddingLeft, top,
                    parent.width - parent.paddingRight, bottom
                )
            } else {
                top = 0
                bottom = parent.height
            }

            val childCount = parent.childCount
            // Unlike drawVertical, every child gets a line, including the last, and no margins are
            // applied.
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                parent.layoutManager?.getDecoratedBoundsWithMargins(child, bounds)
                val right = bounds.right + Math.round(child.translationX)
                val left = right - divider!!.intrinsicWidth
                divider!!.setBounds(left, top, right, bottom)
                divider!!.draw(canvas)
            }
            canvas.restore()
        }
    }

    /**
     * Inner so it can read servers, selection and layoutInflater from the activity.
     */
    inner class ServerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflated against the parent for layout params, but not attached, because
            // RecyclerView attaches the view itself.
            return ServerViewHolder(
                layoutInflater.inflate(R.layout.item_server, parent, false)
            )
        }

        override fun getItemCount() = servers.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = servers[position]

            (holder as ServerViewHolder).serverName.text =
                CountryNames.getCountryName(item, this@AddServerActivity)
            // A non-empty URL is loaded by Glide, with a placeholder shown while loading and on
            // error. Otherwise any earlier request is cleared, so a recycled holder does not keep
            // showing another row's flag.
            CountryNames.getFlagUrl(item).also { url ->
                if (!url.isNullOrEmpty()) {
                    val options = RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.flag_placeholder)
                        .error(R.drawable.flag_placeholder)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                    Glide.with(this@AddServerActivity).load(url).apply(options).into(holder.countryIcon)
                } else {
                    Glide.with(this@AddServerActivity).clear(holder.countryIcon)
                }
            }

            // Equality with the pending choice decides the check icon; notifyDataSetChanged in
            // syncSelection redraws it.
            holder.selectedIcon.visibility = if (item == selection) View.VISIBLE else View.GONE
            holder.recommendLabel.visibility = if (position == 0) View.VISIBLE else View.GONE
            // The listener receives the adapter and this row's item.
            holder.itemView.setOnClickListener(ServerSelectListener(this, item))
        }
    }
}
