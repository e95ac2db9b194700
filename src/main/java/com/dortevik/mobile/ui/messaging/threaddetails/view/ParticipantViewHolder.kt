/*
 * Binds one thread participant into a list row, showing a name, a formatted number, a circular
 * avatar and call and message buttons. Taps are passed to an ActionListener by adapter position.
 * The init block attaches this holder as the click listener for the row and both buttons once,
 * before any bind. bindParticipant then sets text, visibility and clickability for each
 * participant, and onClick maps the tapped view id to one of the three listener methods.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.view

import android.content.Context
import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.asl.v2.mapper.toLookupUri
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutThreadParticipantItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getNumber
import com.dortevik.mobile.utilities.SystemUtils
import com.squareup.picasso.Picasso

class ParticipantViewHolder(
    private val binding: LayoutThreadParticipantItemBinding,
    private val mContext: Context,
    private val mActionListener: ActionListener
) : RecyclerView.ViewHolder(binding.root),
    View.OnClickListener {

    /**
     * One CircleTransform is reused for every avatar load this holder makes.
     */
    private val circleTransform = CircleTransform()

    override fun onClick(v: View) {
        // absoluteAdapterPosition is NO_POSITION while the item is being removed or is not yet
        // laid out, so the tap is dropped and the listener never receives -1.
        val position = absoluteAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        when (v.id) {
            R.id.send_message_action -> mActionListener.sendOptionSelected(position)
            R.id.call_action -> mActionListener.callOptionSelected(position)
            R.id.root_view -> mActionListener.participantSelected(position)
        }
    }

    fun bindParticipant(participant: ThreadParticipantVO.ParticipantVO) {
        val contact = participant.contact
        val hasContact = contact != null

        // Rows without actions are made non-clickable, although the click listener stays attached.
        binding.rootView.isClickable = participant.showActions
        // A deleted participant shows the Deleted string even if a contact exists. With neither,
        // the name is cleared to null so a recycled row keeps no old name.
        binding.contactName.text = when {
            participant.isDeleted -> binding.root.context.run { resources.getString(R.string.Deleted) }
            contact != null -> binding.root.context.run { contact.getContactName(this) }
            else -> null
        }

        // The number is set only when a contact exists, and the view is hidden otherwise, so a
        // recycled row shows no stale number.
        if (hasContact) {
            binding.contactNumber.text = PhoneNumberFormatter.getFullFormattedNumber(contact?.getNumber(), false)
        }
        binding.contactNumber.visibility = if (hasContact) View.VISIBLE else View.GONE

        binding.sendMessageAction.visibility = if (participant.showActions) View.VISIBLE else View.GONE
        binding.callAction.visibility = if (participant.showActions) View.VISIBLE else View.GONE

        // Personal contacts load from their lookup-key URI and Extension contacts from a non-empty
        // avatarUrl. Any other case passes null, so Picasso shows only the placeholder.
        Picasso.get()
            .load(
                when (contact) {
                    is Contact.Personal -> {
                        contact.lookUpKey.toLookupUri()
                    }
                    is Contact.Extension -> contact.avatarUrl.let {
                        if (!it.isNullOrEmpty())
                            Uri.parse(it)
                        else null
                    }
                    else -> null
                }
            )
            .placeholder(
                if (participant.isDeleted) {
                    // The placeholder is picked in order: deleted, then the "you" contact, then
                    // the contact's own icon id, where the contact may be null.
                    R.drawable.ic_contact_deleted
                } else if (participant.isYouContact) {
                    R.drawable.ic_contact_extension
                } else contact.getContactIconId()
            )
            .transform(circleTransform)
            .into(binding.contactIcon)
    }

    private fun setupActionButtons() {
        binding.callAction.setImageDrawable(
            SystemUtils.getColorizedDrawable(
                mContext, R.drawable.ic_call_24dp, R.color.message_grey_color
            )
        )
        binding.callAction.setOnClickListener(this)
        binding.sendMessageAction.setImageDrawable(
            SystemUtils.getColorizedDrawable(
                mContext, R.drawable.ic_message_white_24dp, R.color.message_grey_color
            )
        )
        binding.sendMessageAction.setOnClickListener(this)
    }

    /**
     * Runs once per holder, so listeners persist across rebinds instead of being set on each bind.
     */
    init {
        binding.rootView.setOnClickListener(this)
        setupActionButtons()
    }

    /**
     * Callbacks get the adapter position, not the participant, so implementers look up the item
     * themselves.
     */
    interface ActionListener {
        fun callOptionSelected(position: Int)
        fun sendOptionSelected(position: Int)
        fun participantSelected(position: Int)
    }
}
