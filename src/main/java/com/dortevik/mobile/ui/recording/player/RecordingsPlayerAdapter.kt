/*
 * Lists the recordings of one player screen, labelling each by its one-based position and showing
 * its duration. Tapping a row passes its mediaId to clickListener. Setting either public property
 * triggers a full rebind, and the active row's marker animates only while isAudioPlaying is true.
 */
package com.dortevik.mobile.ui.recording.player

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ItemRecordingBinding

class RecordingsPlayerAdapter(private val clickListener: (String) -> Unit) :
    RecyclerView.Adapter<RecordingsPlayerAdapter.ItemViewHolder>() {

    /**
     * Rebinds only on an actual change, which skips redundant full rebinds when the same state is
     * set again.
     */
    var isAudioPlaying = false
        set(value) {
            if (value != field) {
                field = value
                notifyDataSetChanged()
            }
        }

    var recordingList: List<RecordingVO> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            ItemRecordingBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(recordingList[position])
    }

    override fun getItemCount() = recordingList.size

    inner class ItemViewHolder(val binding: ItemRecordingBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(recordingVO: RecordingVO) {
            with(binding) {
                root.setOnClickListener {
                    clickListener(recordingVO.mediaId)
                }
                // RecordingVO has no custom equals, so indexOf finds the item by identity, and the
                // third item is labelled "#3". The search runs on every bind.
                val index = recordingList.indexOf(recordingVO) + 1
                val name = "${root.context.getString(R.string.Recording)} #${index}"
                this.name.text = name

                // INVISIBLE rather than GONE keeps the marker's space reserved, so active and
                // inactive rows lay out alike.
                marker.visibility = if (recordingVO.isActive) View.VISIBLE else View.INVISIBLE

                if (recordingVO.isActive && isAudioPlaying) {
                    (marker.background as? AnimationDrawable)?.start()
                } else {
                    (marker.background as? AnimationDrawable)?.stop()
                }

                time.text = getFormattedTime(recordingVO.durationMs.toInt())
            }
        }
    }
}
