/*
 * Shows a thread's members as a RecyclerView list that mixes section headers and participant rows,
 * all read from one Groups value that updateData replaces whole. The item kind at each position
 * picks the row layout and view holder, and binding matches the item to its holder type.
 * Participant rows report taps by adapter position. The adapter looks that position up in the
 * current Groups and forwards the Contact found there to the ParticipantActionListener given at
 * construction.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.databinding.LayoutThreadParticipantItemBinding
import com.dortevik.mobile.databinding.LayoutThreadSectionItemBinding

class ThreadParticipantsAdapter(
    private val mContext: Context,
    private val participantActionListener: ParticipantActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ParticipantViewHolder.ActionListener {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
    private var participants: Groups = Groups()

    override fun getItemViewType(position: Int): Int {
        // Covers both ThreadParticipantVO kinds, and the value returned here is what
        // onCreateViewHolder receives as viewType.
        return when (participants.getItem(position)) {
            is ThreadParticipantVO.ParticipantVO -> VIEW_TYPE_PARTICIPANT
            is ThreadParticipantVO.SectionVO -> VIEW_TYPE_SECTION
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any viewType other than VIEW_TYPE_PARTICIPANT gets a section holder, not only
        // VIEW_TYPE_SECTION.
        return if (viewType == VIEW_TYPE_PARTICIPANT) {
            val sessionItemBinding =
                LayoutThreadParticipantItemBinding.inflate(layoutInflater, parent, false)
            // The adapter passes itself as the holder's listener, so taps come back through the
            // three position-based overrides below.
            return ParticipantViewHolder(sessionItemBinding, mContext, this)
        } else {
            val sessionItemBinding =
                LayoutThreadSectionItemBinding.inflate(layoutInflater, parent, false)
            return SectionViewHolder(sessionItemBinding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = participants.getItem(position)) {
            is ThreadParticipantVO.ParticipantVO -> {
                // A holder whose type doesn't match the item is left unbound rather than failing.
                if (holder is ParticipantViewHolder) {
                    holder.bindParticipant(item)
                }
            }
            is ThreadParticipantVO.SectionVO -> {
                if (holder is SectionViewHolder) {
                    holder.bindParticipant(item)
                }
            }
        }
    }

    override fun getItemCount(): Int = participants.count

    fun updateData(participants: Groups) {
        this.participants = participants
        // Redraws every row, since no per-item change is computed.
        notifyDataSetChanged()
    }

    /**
     * If the position holds a section row, the safe cast yields null and nothing is forwarded; the
     * call and send overrides below use the same lookup.
     */
    override fun participantSelected(position: Int) {
        (participants.getItem(position) as? ThreadParticipantVO.ParticipantVO)
            ?.contact
            ?.let {
                participantActionListener.participantSelected(it)
            }
    }

    override fun callOptionSelected(position: Int) {
        (participants.getItem(position) as? ThreadParticipantVO.ParticipantVO)
            ?.contact
            ?.let {
                participantActionListener.callOptionSelected(it)
            }
    }

    override fun sendOptionSelected(position: Int) {
        (participants.getItem(position) as? ThreadParticipantVO.ParticipantVO)
            ?.contact
            ?.let {
                participantActionListener.sendOptionSelected(it)
            }
    }


    interface ParticipantActionListener {
        fun participantSelected(participant: Contact)
        fun callOptionSelected(participant: Contact)
        fun sendOptionSelected(participant: Contact)
    }

    companion object {
        /**
         * Returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val VIEW_TYPE_PARTICIPANT = 0
        const val VIEW_TYPE_SECTION = 1
    }
}
