package cc.lanrolix.client.view.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Rows of a single-choice list (CustomDialogFactory.showChoiceDialog): tapping a row checks it and
 * reports its position.
 */
class SingleChoiceAdapter(
    private val context: Context,
    private val items: Array<String>,
    private val onItemClick: ((position: Int) -> Unit)?
) : RecyclerView.Adapter<SingleChoiceAdapter.Holder>() {

    private var checkedPosition = -1

    class Holder(val textView: CheckedTextView) : RecyclerView.ViewHolder(textView)

    fun setCheckedPosition(position: Int) {
        checkedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = items[position]
        holder.textView.isChecked = position == checkedPosition
        holder.textView.setOnClickListener {
            setCheckedPosition(holder.adapterPosition)
            onItemClick?.invoke(holder.adapterPosition)
        }
    }
}
