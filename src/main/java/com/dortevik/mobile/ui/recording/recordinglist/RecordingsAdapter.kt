/*
 * Shows the list the screen passes in, one row per recording. Each row shows the call direction
 * icon, a name or number and the start time. setRecordings redraws every row. A row tap hands the
 * recording to the callback given at construction.
 */
package com.dortevik.mobile.ui.recording.recordinglist

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ItemRecordingBinding
import com.dortevik.mobile.utilities.contactName

/**
 * Recorded calls: the call's direction, the other party and when the call started. A tap opens
 * the recording's player.
 */
class RecordingsAdapter(
    private val onRecordingClick: (RecordingWithContactDomainModel) -> Unit
) : RecyclerView.Adapter<RecordingsAdapter.RecordingViewHolder>() {

    private var recordings: MutableList<RecordingWithContactDomainModel> = mutableListOf()

    /**
     * Keeps the passed list itself; with no diffing, every row is rebound.
     */
    fun setRecordings(newRecordings: MutableList<RecordingWithContactDomainModel>) {
        recordings = newRecordings
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = recordings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder =
        RecordingViewHolder(ItemRecordingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RecordingViewHolder, position: Int) {
        holder.bind(recordings[position])
    }

    inner class RecordingViewHolder(private val binding: ItemRecordingBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Any recording not marked incoming gets the outgoing icon.
         */
        fun bind(recording: RecordingWithContactDomainModel) {
            binding.marker.setImageResource(
                if (recording.isIncoming) R.drawable.ic_call_incoming else R.drawable.ic_call_outgoing
            )
            // Falls back from contact name to remote number, then to empty text.
            binding.name.text = recording.contact.contactName.ifEmpty { recording.remoteNumber.orEmpty() }
            // Date, time and abbreviated month, formatted in the device's locale and time zone.
            binding.time.text = DateUtils.formatDateTime(
                binding.root.context, recording.startTimeMs,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_MONTH
            )
            // Set on each bind, so a recycled row opens the recording it now shows.
            binding.root.setOnClickListener { onRecordingClick(recording) }
        }
    }
}
