/*
 * Shows one chat-thread participant as a list row. bindParticipant fills in the name, extension,
 * presence and round avatar from a ThreadDetailsChatUserVO. Taps on the row or its call button
 * become adapter positions for ActionListener. Click wiring and the call icon are set once in
 * init, while clickability and call-button visibility are set again on each bind because the
 * holder is reused for other rows.
 */
package com.dortevik.mobile.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutThreadParticipantItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.chat.details.ThreadDetailsChatUserVO
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.SystemUtils
import com.squareup.picasso.Picasso

class ParticipantViewHolder(
    private val binding: LayoutThreadParticipantItemBinding,
    private val actionListener: ActionListener?
) :
    RecyclerView.ViewHolder(binding.root), View.OnClickListener {

    init {
        binding.rootView.setOnClickListener(this)
        // The send-message button is hidden for every row, and this holder never shows it again.
        binding.sendMessageAction.visibility = View.GONE
        setupActionButtons()
    }

    override fun onClick(v: View) {
        // This is NO_POSITION while the row is being removed or is not yet laid out, so such
        // clicks are dropped instead of reporting a stale index.
        val adapterPosition = absoluteAdapterPosition
        if (actionListener != null && adapterPosition != RecyclerView.NO_POSITION) {
            when (v.id) {
                R.id.root_view -> actionListener.participantSelected(adapterPosition)
                R.id.call_action -> actionListener.callOptionSelected(adapterPosition)
                else -> {
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    fun bindParticipant(participant: ThreadDetailsChatUserVO) {
        binding.apply {
            // These are assigned only inside the branches below, so a new ThreadDetailsChatUserVO
            // subtype needs its own branch here or the reads after the when won't compile.
            var name: String
            var number: String
            var avatarUrl: String?
            var placeholderRes: Int = R.drawable.ic_contact_extension
            var presenceStatus: PresenceStatus = PresenceStatus.EMPTY

            when (participant) {
                is ThreadDetailsChatUserVO.DeletedUserVO -> {
                    // Each branch sets both clickability and call visibility, so a recycled row
                    // never keeps the previous participant's state.
                    rootView.isClickable = false
                    callAction.visibility = View.GONE
                    name = root.context.getString(R.string.Deleted)
                    number = ""
                    avatarUrl = null
                    placeholderRes = R.drawable.ic_contact_deleted
                }
                is ThreadDetailsChatUserVO.OwnerUserVO -> {
                    rootView.isClickable = true
                    callAction.visibility = View.VISIBLE
                    name = participant.user.userName
                    number = participant.user.extension
                    presenceStatus = participant.presenceStatus
                    avatarUrl = participant.user.avatarUrl
                }
                is ThreadDetailsChatUserVO.YouUserVO -> {
                    rootView.isClickable = false
                    callAction.visibility = View.GONE
                    name = root.context.getString(R.string.You)
                    number = participant.user.extension
                    presenceStatus = participant.presenceStatus
                    avatarUrl = participant.user.avatarUrl
                }
            }

            // An empty name falls back to the number; for example, name "" and extension "101"
            // shows "101" as the title.
            if (name.isNotEmpty()) {
                contactName.text = name
            } else {
                contactName.text = number
            }

            // The second line is hidden when it would repeat the title or be blank, as in the
            // example above or for a deleted user whose number is "".
            if (name.isNotEmpty() && number.isNotEmpty()) {
                contactNumber.text = number
                contactNumber.visibility = View.VISIBLE
            } else {
                contactNumber.visibility = View.GONE
            }

            // Deleted users keep PresenceStatus.EMPTY from the default above.
            mattermostUserPresence.updateStatus(presenceStatus)

            Picasso.get()
                .load(avatarUrl)
                .placeholder(placeholderRes)
                .transform(CircleTransform())
                .into(contactIcon)
        }
    }

    private fun setupActionButtons() {
        binding.apply {
            @Suppress("DEPRECATION")
            callAction.setImageDrawable(
                SystemUtils.getColorizedDrawable(
                    root.context,
                    R.drawable.ic_call_24dp,
                    R.color.message_grey_color
                )
            )
            callAction.setOnClickListener(this@ParticipantViewHolder)
        }
    }

    /**
     * Both methods receive adapter positions, so the caller must look up the participant itself.
     */
    interface ActionListener {
        fun participantSelected(position: Int)
        fun callOptionSelected(position: Int)
    }
}
