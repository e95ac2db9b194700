/*
 * Binds a mixed list of section titles and contacts to a RecyclerView, with one view holder class
 * for each SearchItem subclass. getItemViewType maps each item to a view type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the holder back, so these three must
 * stay in step. updateResults replaces the whole list and the presence snapshot together, then
 * redraws every row. Contact rows show a name, a formatted first phone number, a presence
 * indicator for extensions and an avatar loaded by Picasso, and they pass taps to the listener
 * given at construction.
 */
package com.dortevik.mobile.ui.contacts.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ContactGroupTitleItemBinding
import com.dortevik.mobile.databinding.SearchContactResultItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.contacts.search.SearchItem.ContactItem
import com.dortevik.mobile.ui.contacts.search.SearchItem.TitleItem
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.formatPhoneNumber
import com.dortevik.mobile.utilities.getAvatarUri
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getNumber
import com.squareup.picasso.Picasso

/**
 * searchItems belongs to the adapter and is changed in place: a list passed in here is cleared and
 * refilled by updateResults.
 */
class SearchContactsAdapter(
        private val searchItems: MutableList<SearchItem> = mutableListOf(),
        private var usersPresence: UsersPresenceDomainModel? = null,
        private val contactClickListener: (Contact) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * All contact rows share this one CircleTransform instance for their Picasso loads.
     */
    private val circleTransform: CircleTransform = CircleTransform()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than CONTACT_TYPE gets a title row.
        return if (viewType == CONTACT_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.search_contact_result_item, parent, false)
            ContactViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.contact_group_title_item, parent, false)
            TitleViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts rely on getItemViewType having given this position the matching holder type; a
        // mismatch throws ClassCastException.
        val item = searchItems[position]
        when (item) {
            is ContactItem -> (holder as ContactViewHolder).bind(item)
            is TitleItem -> (holder as TitleViewHolder).bind(item)
        }
    }

    override fun getItemCount(): Int {
        return searchItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return when (searchItems[position]) {
            is ContactItem -> CONTACT_TYPE
            is TitleItem -> TITLE_TYPE
        }
    }

    /**
     * Items and presence are swapped together so that rebinding sees matching data.
     * notifyDataSetChanged then rebinds all rows, without per-item animations.
     */
    fun updateResults(newItems: List<SearchItem>, newUsersPresence: UsersPresenceDomainModel) {
        searchItems.clear()
        searchItems.addAll(newItems)
        usersPresence = newUsersPresence
        notifyDataSetChanged()
    }

    /**
     * Declared inner so that bind can reach the adapter's listener, its shared transform and the
     * current usersPresence.
     */
    inner class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: SearchContactResultItemBinding = SearchContactResultItemBinding.bind(itemView)

        fun bind(item: ContactItem) {
            val contact = item.contact
            binding.contactName.text = contact.getContactName(itemView.context)

            val subtitle = getSubtitle(contact, itemView.context)
            // The number line is hidden only when the formatted subtitle string is empty.
            binding.phoneNumber.visibility = if (subtitle.isNotEmpty()) View.VISIBLE else View.GONE
            binding.phoneNumber.text = subtitle

            binding.userPresence.updateStatus(getPresenceStatus(contact))

            // The contact's icon resource is shown as a placeholder while the avatar URI loads,
            // and the result is cropped to a circle.
            Picasso.get()
                .load(contact.getAvatarUri())
                .placeholder(contact.getContactIconId())
                .transform(circleTransform)
                .into(binding.contactIcon)

            // The listener is set again on every bind because holders are recycled for other
            // contacts.
            itemView.setOnClickListener {
                contactClickListener.invoke(contact)
            }
        }
    }

    /**
     * Only extension contacts are looked up, by their extension number. A null presence snapshot,
     * no match, or any other contact type gives PresenceStatus.EMPTY.
     */
    private fun getPresenceStatus(contact: Contact): PresenceStatus {
        return when (contact) {
            is Contact.Extension -> {
                usersPresence?.getStatusByPhone(contact.extension, isExtension = true)
                    ?.let { PresenceStatus.Mapper.toPresenceStatus(it) } ?: PresenceStatus.EMPTY
            }
            else -> PresenceStatus.EMPTY
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding: ContactGroupTitleItemBinding = ContactGroupTitleItemBinding.bind(itemView)

        fun bind(item: TitleItem) {
            binding.contactGroup.text = item.title
        }
    }

    /**
     * Only the first number is used: Personal numbers hold the text in a number field, while
     * Shared numbers are plain strings. A contact with no number yields an empty string, which
     * still goes through formatting and the phone_number resource.
     */
    private fun getSubtitle(contact: Contact, context: Context): String {
        val phoneNumber = when (contact) {
            is Contact.Extension -> contact.getNumber()
            is Contact.Personal -> contact.numbers.firstOrNull()?.number ?: ""
            is Contact.Shared -> contact.numbers.firstOrNull() ?: ""
            else -> ""
        }
        return context.getString(R.string.phone_number, formatNumber(phoneNumber))
    }

    private fun formatNumber(number: String): String {
        // The number is normalized by formatPhoneNumber with formatString set to false before
        // PhoneNumberFormatter formats it.
        return PhoneNumberFormatter.formatNumber(number.formatPhoneNumber(formatString = false))
    }

    private companion object {
        /**
         * The two values only need to differ. They are returned by getItemViewType and compared in
         * onCreateViewHolder.
         */
        const val CONTACT_TYPE = 0
        const val TITLE_TYPE = 1
    }
}
