/*
 * Lists VoicemailVO items through ListAdapter, which compares each submitted list with the
 * previous one, first by id and then by equality. Selected rows are marked through the activated
 * state of the row's root view. The selection is held apart from the items, so a new selection
 * rebinds every row, while a new list updates only the rows that changed.
 */
package com.dortevik.mobile.ui.voicemails.list.view

import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutVoicemailListItemBinding
import com.dortevik.mobile.ui.voicemails.list.viewmodel.VoicemailVO

/**
 * Voicemail rows: the caller and when the message was left, unheard ones in bold. Selected rows
 * are drawn activated; taps and long presses go to the screen.
 */
class VoicemailsAdapter(
    private val onClick: (VoicemailVO) -> Unit,
    private val onLongClick: (VoicemailVO) -> Unit
) : ListAdapter<VoicemailVO, VoicemailsAdapter.VoicemailViewHolder>(DIFF_CALLBACK) {

    private var selectedIds: Set<String> = emptySet()

    fun setSelectedIds(ids: Set<String>) {
        if (selectedIds != ids) {
            selectedIds = ids
            // Every row is rebound because any row may change its activated state; an equal set
            // skips that work.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoicemailViewHolder =
        VoicemailViewHolder(
            LayoutVoicemailListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: VoicemailViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VoicemailViewHolder(private val binding: LayoutVoicemailListItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(voicemail: VoicemailVO) {
            binding.contactIcon.setImageResource(voicemail.iconId)
            binding.name.text = voicemail.name
            // Set in both cases because a recycled view keeps the typeface of the row it showed
            // before.
            binding.name.setTypeface(null, if (voicemail.isNew) Typeface.BOLD else Typeface.NORMAL)
            binding.date.text = DateUtils.formatDateTime(
                binding.root.context, voicemail.date,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
            )
            // Reassigned on every bind for the same reason, so a recycled row never keeps another
            // row's selection.
            binding.root.isActivated = voicemail.id in selectedIds
            // Listeners are replaced at each bind, so they always hold the item the row shows now.
            binding.root.setOnClickListener { onClick(voicemail) }
            binding.root.setOnLongClickListener {
                onLongClick(voicemail)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VoicemailVO>() {
            // Same id means the same voicemail, so its row is kept and moved rather than replaced.
            override fun areItemsTheSame(oldItem: VoicemailVO, newItem: VoicemailVO) = oldItem.id == newItem.id
            // Relies on VoicemailVO's equals; a row is rebound only when this returns false.
            override fun areContentsTheSame(oldItem: VoicemailVO, newItem: VoicemailVO) = oldItem == newItem
        }
    }
}
