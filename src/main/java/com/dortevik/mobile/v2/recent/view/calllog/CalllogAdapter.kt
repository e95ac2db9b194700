/*
 * Shows one of three row kinds from a list of RecentsItem: call log rows, a progress row, or a "no
 * results" row. The view type comes from the item's kind, and onCreateViewHolder builds the
 * matching holder. Only call log rows are bound with data; the other two are static views.
 * setItems replaces the whole list at once. Row clicks pass the item itself, while info clicks
 * pass the row's current position.
 */
package com.dortevik.mobile.v2.recent.view.calllog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutCalllogItem2Binding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.utilities.RelativeDateTimeUtils
import com.dortevik.mobile.utilities.getAvatarUri
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.v2.recent.view.calllog.data.AppearanceCallType
import com.dortevik.mobile.v2.recent.view.calllog.data.RecentsItem
import com.squareup.picasso.Picasso

/**
 * Rows of the recents list: one per group of calls with a contact, newest first. A tap on a row
 * calls the number back; its info button opens the details.
 */
class CalllogAdapter(
    private val onCallClicked: (RecentsItem.CallLog) -> Unit,
    private val onInfoClicked: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is replaced as a whole, and notifyDataSetChanged redraws every row with no item
     * animations or diffing.
     */
    private var items: List<RecentsItem> = emptyList()
    private val circleTransform = CircleTransform()

    fun setItems(newItems: List<RecentsItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * Loading and Empty are singletons and are matched by equality. The sealed type makes this
     * when exhaustive, so adding a new kind fails to compile here.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is RecentsItem.CallLog -> TYPE_CALL_LOG
        RecentsItem.Loading -> TYPE_LOADING
        RecentsItem.Empty -> TYPE_EMPTY
    }

    /**
     * Any view type other than call log or loading gets the empty-state text row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            TYPE_CALL_LOG -> CallLogViewHolder(
                LayoutCalllogItem2Binding.inflate(LayoutInflater.from(context), parent, false)
            )
            TYPE_LOADING -> object : RecyclerView.ViewHolder(ProgressBar(context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }) {}
            else -> object : RecyclerView.ViewHolder(TextView(context).apply {
                setText(R.string.NoResults)
                gravity = Gravity.CENTER
                // This converts dp to pixels, for example a density of 2.0 × 32 dp = 64 px on each
                // side.
                val padding = (context.resources.displayMetrics.density * EMPTY_PADDING_DP).toInt()
                setPadding(padding, padding, padding, padding)
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }) {}
        }
    }

    /**
     * The type checks skip binding for the loading and empty rows, which have nothing to fill in.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        if (holder is CallLogViewHolder && item is RecentsItem.CallLog) {
            holder.bind(item)
        }
    }

    inner class CallLogViewHolder(private val binding: LayoutCalllogItem2Binding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: RecentsItem.CallLog) {
            val context = binding.root.context
            val name = item.contact.getContactName(context)
            // A group of several calls shows its size after the name, e.g. "Anna (3)".
            binding.contactName.text = if (item.countCalls > 1) "$name (${item.countCalls})" else name
            binding.callDate.text = RelativeDateTimeUtils.formatDateTime(
                context, item.date, RelativeDateTimeUtils.DateTimeFormat.TIME_FOR_TODAY
            )
            // Missed calls get the missed-call icon; answered and placed ones the plain call icon.
            binding.callTypeImage.setImageResource(callTypeIcon(item.appearanceCallType))
            // The contact icon shows until the avatar loads, or stays if the load fails. A single
            // CircleTransform is shared by all rows.
            Picasso.get().load(item.contact.getAvatarUri())
                .placeholder(item.contact.getContactIconId())
                .transform(circleTransform)
                .into(binding.contactImage)
            // The listener is set again on each bind, so a recycled row calls back with its
            // current item, not an old one.
            binding.root.setOnClickListener { onCallClicked(item) }
            binding.callInfo.setOnClickListener {
                // The position is read at click time, not bind time, because rows can move after
                // binding. NO_POSITION, shown while a row is being removed or its data is pending,
                // is ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) onInfoClicked(position)
            }
        }

        private fun callTypeIcon(type: AppearanceCallType): Int = when (type) {
            AppearanceCallType.MISSED -> R.drawable.ic_call_missed_white_24dp
            AppearanceCallType.INCOMING,
            AppearanceCallType.OUTGOING,
            AppearanceCallType.INCOMING_OUTGOING -> R.drawable.ic_call_24dp
            // A resource id of 0 makes setImageResource show no image, so an invalid type leaves
            // the icon blank.
            AppearanceCallType.INVALID -> 0
        }
    }

    /**
     * The view type values only need to be distinct, because the adapter itself both assigns and
     * reads them.
     */
    private companion object {
        const val TYPE_CALL_LOG = 0
        const val TYPE_LOADING = 1
        const val TYPE_EMPTY = 2
        const val EMPTY_PADDING_DP = 32
    }
}
