/*
 * Binds fax items to rows. ListAdapter diffs the items by id and equality. The selection is a
 * separate set of ids that marks rows as activated. Taps and long presses go straight to the
 * callbacks given at construction, and the screen decides what they do.
 */
package com.dortevik.mobile.ui.faxes.v2

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ItemFaxBinding
import com.dortevik.mobile.ui.faxes.v2.viewmodels.FaxVO
import com.dortevik.mobile.utilities.formatPhoneNumber

/**
 * Fax rows. Selected rows are drawn activated; a tap and a long press are handed to the screen,
 * which decides between opening and selecting.
 */
class FaxListAdapter(
    private val onClick: (FaxVO) -> Unit,
    private val onLongClick: (FaxVO) -> Unit
) : ListAdapter<FaxVO, FaxListAdapter.FaxViewHolder>(DIFF_CALLBACK) {

    /**
     * Kept apart from the items, so a change in selection does not make the diff see changed
     * items.
     */
    private var selectedIds: Set<String> = emptySet()

    fun setSelectedIds(ids: Set<String>) {
        // Sets are compared by content, so an equal set does not rebind. Any real change rebinds
        // every row.
        if (selectedIds != ids) {
            selectedIds = ids
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaxViewHolder =
        FaxViewHolder(ItemFaxBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: FaxViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class FaxViewHolder(private val binding: ItemFaxBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(fax: FaxVO) {
            val context = binding.root.context
            binding.icon.setImageResource(fax.iconId)
            binding.name.text = fax.name
            val number = fax.number.formatPhoneNumber()
            binding.number.text = number
            // The number is hidden when it reads the same as the name, so it is not shown twice.
            binding.number.visibility = if (number == fax.name) View.GONE else View.VISIBLE
            binding.date.text = DateUtils.formatDateTime(
                context, fax.date,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
            )
            // A non-empty status wins; otherwise the row shows the page count.
            binding.info.text = fax.status?.takeIf { it.isNotEmpty() }
                ?: context.getString(R.string.FaxPages, fax.pages)
            // INVISIBLE rather than GONE keeps the marker's space, so the rows stay aligned.
            binding.unreadMarker.visibility = if (fax.isUnread) View.VISIBLE else View.INVISIBLE
            // Reads the selection at bind time, which is why a change of selection rebinds all
            // rows.
            binding.root.isActivated = fax.id in selectedIds
            binding.root.setOnClickListener { onClick(fax) }
            binding.root.setOnLongClickListener {
                onLongClick(fax)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FaxVO>() {
            // Rows are matched by id; a match with unequal content is rebound in place.
            override fun areItemsTheSame(oldItem: FaxVO, newItem: FaxVO) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: FaxVO, newItem: FaxVO) = oldItem == newItem
        }
    }
}
