/*
 * Lists contacts in a RecyclerView and reports the tapped one through onContactClick. setContacts
 * replaces the held list and redraws every row. Each row shows the contact's icon, name and
 * formatted phone number.
 */
package com.dortevik.mobile.ui.faxes.v2.sending

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.databinding.LayoutSendFaxContactItemBinding
import com.dortevik.mobile.utilities.contactIconId
import com.dortevik.mobile.utilities.contactName
import com.dortevik.mobile.utilities.formatPhoneNumber
import com.dortevik.mobile.utilities.phoneNumber

/**
 * Contacts matching what is typed in the recipient field; a tap makes the contact a recipient.
 */
class SendFaxContactsAdapter(
    private val onContactClick: (Contact) -> Unit
) : RecyclerView.Adapter<SendFaxContactsAdapter.ContactViewHolder>() {

    private val contacts = mutableListOf<Contact>()

    /**
     * The contacts are copied, so later changes to newContacts show only after the next call.
     * Every call refreshes all rows, with no animation for single items.
     */
    fun setContacts(newContacts: List<Contact>) {
        contacts.clear()
        contacts.addAll(newContacts)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = contacts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder =
        ContactViewHolder(
            LayoutSendFaxContactItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    inner class ContactViewHolder(private val binding: LayoutSendFaxContactItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(contact: Contact) {
            binding.contactImage.setImageResource(contact.contactIconId)
            binding.contactName.text = contact.contactName
            binding.contactNumber.text = contact.phoneNumber.formatPhoneNumber()
            // The listener is set again on every bind, so a recycled row reports the contact it
            // shows now, not the one it held before.
            binding.root.setOnClickListener { onContactClick(contact) }
        }
    }
}
