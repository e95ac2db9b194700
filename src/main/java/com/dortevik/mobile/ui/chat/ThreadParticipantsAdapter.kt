/*
 * Lists the participants of a chat channel in a RecyclerView and turns row taps into listener
 * calls. Each ParticipantViewHolder reports the adapter position of a tap back to this adapter,
 * which looks the row up in its own list and passes the chat user on. Presence updates rebuild the
 * rows in place without changing their order.
 */
package com.dortevik.mobile.ui.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.mobile.databinding.LayoutThreadParticipantItemBinding
import com.dortevik.mobile.ui.chat.details.ThreadDetailsChatUserVO

/**
 * Participants of a chat channel. Row clicks reach the listener as the participant's chat user;
 * deleted users can't be selected or called.
 */
class ThreadParticipantsAdapter(
    context: Context,
    private val participantActionListener: ParticipantActionListener?
) : RecyclerView.Adapter<ParticipantViewHolder>(), ParticipantViewHolder.ActionListener {

    interface ParticipantActionListener {
        fun participantSelected(participant: ChatUserDomainModel)
        fun callOptionSelected(participant: ChatUserDomainModel)
    }

    private val inflater = LayoutInflater.from(context)
    /**
     * The adapter's own copy of the rows. updateData replaces its contents, so later changes to
     * the caller's list are not seen until updateData is called again.
     */
    private val participants = mutableListOf<ThreadDetailsChatUserVO>()

    fun updateData(participants: List<ThreadDetailsChatUserVO>) {
        this.participants.clear()
        this.participants.addAll(participants)
        // Rebinds every row, because the whole list may have changed.
        notifyDataSetChanged()
    }

    /**
     * Reapplies presence to the rows already shown.
     */
    fun updateData(statuses: UsersPresenceDomainModel?) {
        for (index in participants.indices) {
            // withPresence returns deleted rows unchanged; with null statuses every other row gets
            // the empty presence.
            participants[index] = participants[index].withPresence(statuses)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder =
        ParticipantViewHolder(LayoutThreadParticipantItemBinding.inflate(inflater, parent, false), this)

    override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
        holder.bindParticipant(participants[position])
    }

    override fun getItemCount(): Int = participants.size

    override fun participantSelected(position: Int) {
        // Nothing is called when no listener was given or the row has no user.
        userAt(position)?.let { participantActionListener?.participantSelected(it) }
    }

    override fun callOptionSelected(position: Int) {
        userAt(position)?.let { participantActionListener?.callOptionSelected(it) }
    }

    /**
     * getOrNull gives null for a position outside the list. That null, like a deleted row, means
     * the listener is not called.
     */
    private fun userAt(position: Int): ChatUserDomainModel? =
        when (val participant = participants.getOrNull(position)) {
            is ThreadDetailsChatUserVO.OwnerUserVO -> participant.user
            is ThreadDetailsChatUserVO.YouUserVO -> participant.user
            else -> null
        }
}
