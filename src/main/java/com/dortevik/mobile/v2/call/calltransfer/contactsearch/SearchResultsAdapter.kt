/*
 * Shows search results as one list that mixes group title rows with contact rows. getItemViewType
 * chooses the row type from whether an item has a contactModel, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder calls the shared abstract bind. updateResults replaces the
 * whole list. Clicking a contact row passes the bound ContactModel to the listener.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsearch

import android.net.Uri
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.contacts.viewobjects.SearchResultVO
import com.dortevik.mobile.ui.views.UserPresenceView
import com.dortevik.mobile.utilities.formatPhoneNumber
import com.dortevik.mobile.utilities.getContactIconId
import com.squareup.picasso.Picasso

class SearchResultsAdapter(
    private val listener: (ContactModel) -> Unit,
) :
    RecyclerView.Adapter<SearchResultsAdapter.SearchResultsHolder>() {

    private companion object {
        const val CONTACT_TYPE = 0
        const val GROUP_TYPE = 1
    }

    private val searchResults = mutableListOf<SearchResultVO>()

    inner class ContactResultHolder(itemView: View) :
        SearchResultsHolder(itemView), View.OnClickListener {

        // This holds the last bound contact and stays null until a bind with a contactModel; until
        // then, clicks do nothing.
        private var contact: ContactModel? = null

        private val icon = itemView.findViewById<ImageView>(R.id.contact_icon)

        private val contactName = itemView.findViewById<TextView>(R.id.contact_name)

        private val phoneNumber = itemView.findViewById<TextView>(R.id.phone_number)

        private val mattermostUserPresence =
            itemView.findViewById<UserPresenceView>(R.id.user_presence)

        // One transform is created per holder and reused on every bind.
        private val circleTransform = CircleTransform()

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(item: SearchResultVO) {
            // Items without a contactModel are given the title view type, so this return only
            // guards. If it is taken, the previously bound contact and texts are kept.
            val contact = item.contactModel ?: return
            this.contact = contact
            contactName.text = contact.name
            // The photo URI is built from the lookup key; the icon from getContactIconId is the
            // placeholder.
            val imagePath = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                contact.lookupKey
            )
            // Number types: 0 or 3 main phone, 2 extension, 4 fax
            val phone = contact.numbers
                .firstOrNull { it.type == 0 || it.type == 3 }
                ?.number ?: ""
            // If there is no main number, phone is an empty string, so an extension-only contact
            // shows an empty phone next to its extension.
            val extension = contact.numbers
                .firstOrNull { it.type == 2 }
                ?.number
            val fax = contact.numbers
                .firstOrNull { it.type == 4 }
                ?.number

            // Precedence is extension, then fax, then main phone. For example, a contact with main
            // and fax numbers but no extension shows only the formatted fax.
            phoneNumber.text =
                if (extension != null) {
                    itemView.context.getString(
                        R.string.phone_number_with_extension,
                        phone,
                        extension
                    )
                } else if (fax != null) {
                    itemView.context.getString(R.string.phone_number, fax.formatPhoneNumber(null))
                } else {
                    itemView.context.getString(R.string.phone_number, phone)
                }

            // The presence view gets the status attached to the result item, which the mapper
            // produced.
            mattermostUserPresence.updateStatus(item.presenceStatus)

            Picasso.get()
                .load(imagePath)
                .placeholder(contact.getContactIconId())
                .transform(circleTransform)
                .into(icon)
        }

        override fun onClick(v: View?) {
            contact?.let { listener(it) }
        }
    }

    inner class SearchResultTitle(itemView: View) :
        SearchResultsHolder(itemView) {

        private val contactGroupLabel = itemView.findViewById<TextView>(R.id.contact_group)

        override fun bind(item: SearchResultVO) {
            contactGroupLabel.text = item.groupTitle
        }
    }

    /**
     * Every row is rebound through notifyDataSetChanged, with no per-item animation.
     */
    fun updateResults(items: List<SearchResultVO>) {
        searchResults.clear()
        searchResults.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultsHolder {
        return if (viewType == CONTACT_TYPE) {
            ContactResultHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_contact_result_item, parent, false)
            )
        } else {
            SearchResultTitle(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_group_title_item, parent, false)
            )
        }
    }

    /**
     * Example: an item with a contactModel gives 0; any other item gives 1. onCreateViewHolder
     * treats every value other than 0 as a title row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (searchResults[position].contactModel != null) {
            CONTACT_TYPE
        } else {
            GROUP_TYPE
        }
    }

    override fun onBindViewHolder(holder: SearchResultsHolder, position: Int) {
        holder.bind(searchResults[position])
    }

    override fun getItemCount() = searchResults.size

    /**
     * The common base lets onBindViewHolder call bind without knowing which row type it holds.
     */
    abstract inner class SearchResultsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: SearchResultVO)
    }
}
