/*
 * Lists a contact's call entries in a RecyclerView, one row per CallsData, each row built from the
 * generated LayoutCallDetailsItemBinding. onBindViewHolder fills the type, duration and start time
 * on every row. The date header appears only on position 0. Only rows whose entry has recordings
 * show the recordings icon and chevron and react to taps, handing their item to detailsCallback.
 * updateData swaps in a new list and redraws all rows.
 */
package com.dortevik.mobile.v2.contactdetails.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.calllogs.mapper.CallLogType
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutCallDetailsItemBinding
import com.dortevik.mobile.ui.views.webview.CoolDownClickListener
import com.dortevik.mobile.v2.recent.view.calllog.data.CallsData

class CallsAdapter(
    private var callsList: List<CallsData>,
    private val detailsCallback: (CallsData) -> Unit
) : RecyclerView.Adapter<CallsAdapter.CallDetailsViewHolder>() {

    /**
     * Assigns the given list and calls notifyDataSetChanged, so every visible row rebinds rather
     * than only the ones that differ.
     */
    fun updateData(data: List<CallsData>) {
        callsList = data
        notifyDataSetChanged()
    }

    inner class CallDetailsViewHolder(val binding: LayoutCallDetailsItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallDetailsViewHolder {
        return CallDetailsViewHolder(
                LayoutCallDetailsItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                )
        )
    }

    override fun onBindViewHolder(holder: CallDetailsViewHolder, position: Int) {
        val currentItem: CallsData = callsList[position]
        val binding = holder.binding
        // Only position 0 shows a date, taken from its own dateWhen, so the list reads as a single
        // dated group.
        if (isFirstItem(position)) {
            binding.callDate.visibility = View.VISIBLE
            binding.callDate.text = currentItem.dateWhen
        } else {
            binding.callDate.visibility = View.GONE
        }

        val hasRecords = currentItem.callRecordings.isNotEmpty()
        binding.callRecordings.visibility = if (hasRecords) View.VISIBLE else View.GONE
        binding.chevronMore.visibility = if (hasRecords) View.VISIBLE else View.GONE
        // The listener is set or cleared on every bind because holders are recycled, and a row
        // with no recordings must not keep the listener of an item bound to that holder earlier.
        if (hasRecords) {
            // CoolDownClickListener wraps the callback, and currentItem is captured here so the
            // tap reports the item bound at this moment.
            binding.root.setOnClickListener(CoolDownClickListener { detailsCallback.invoke(currentItem) })
        } else {
            binding.root.setOnClickListener(null)
        }
        binding.callType.text = currentItem.callLogType.toString(holder.itemView.context)
        binding.callDuration.text = currentItem.duration
        binding.callTime.text = currentItem.callStart
    }

    /**
     * Maps each CallLogType to its localized label; INVALID yields an empty string, leaving the
     * type text blank.
     */
    private fun CallLogType.toString(context: Context) = when (this) {
        CallLogType.INCOMING -> context.getString(R.string.CallTypeIncoming)
        CallLogType.OUTGOING -> context.getString(R.string.CallTypeOutgoing)
        CallLogType.MISSED -> context.getString(R.string.Missed)
        CallLogType.INVALID -> ""
    }

    override fun getItemCount(): Int {
        return callsList.size
    }

    private fun isFirstItem(position: Int) = position == 0
}
