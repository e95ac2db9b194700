/*
 * Shows keypad search matches as rows with a name, a formatted number, a round avatar and a
 * presence indicator, and reports a tapped row's number to clickListener. New results arrive
 * through setData, which swaps the list and redraws every row. onBindViewHolder then reads each
 * ContactWithPresence by its position.
 */
package com.dortevik.mobile.ui.keypad

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.keypad.ContactWithPresence
import com.dortevik.android.asl.v2.mapper.toLookupUri
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.views.UserPresenceView
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getLookupKey
import com.dortevik.mobile.utilities.getNumber
import com.squareup.picasso.Picasso

class KeypadContactsAdapter(private val context: Context,
                            private var contacts: List<ContactWithPresence>,
                            private val clickListener: (number: String) -> Unit) : RecyclerView.Adapter<KeypadContactsAdapter.ContactHolder>() {

    /**
     * One transform instance is reused for every Picasso request made by this adapter.
     */
    private val mCircleTransform = CircleTransform()

    fun setData(newContacts: List<ContactWithPresence>) {
        contacts = newContacts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_contacts_with_numbers_item, parent, false)
        // Each row's item layout background is reset to transparent.
        view.setBackgroundResource(android.R.color.transparent)
        return ContactHolder(view)
    }

    override fun onBindViewHolder(holder: ContactHolder, position: Int) {
        val contactWithPresence = contacts[position]
        val contact = contactWithPresence.contact

        holder.name.text = contact.getContactName()
        // The lookup key is turned into a contact lookup URI for Picasso. The contact's icon id
        // shows while the image loads, and the result is cropped through the shared circle
        // transform.
        contact.getLookupKey()?.toLookupUri().also { uri ->
            val placeholder = contact.getContactIconId()
            Picasso.get().load(uri).placeholder(placeholder).transform(mCircleTransform).into(holder.image)
        }

        val number = contact.getNumber()
        // The number text is formatted when the contact has a non-empty number, and cleared otherwise.
        if (number.isNotEmpty()) {
            holder.number.text = com.dortevik.android.asl.utils.PhoneNumberFormatter.formatNumber(number)
        } else {
            holder.number.text = ""
        }
        // The tap reads the list at the bound position and passes the unformatted number, not the
        // formatted text shown in the row.
        holder.itemView.setOnClickListener {
            clickListener.invoke(contacts[position].contact.getNumber())
        }

        // The data layer's presence value is mapped to the view's own status type before it is
        // shown.
        holder.userPresence.updateStatus(PresenceStatus.Mapper.toPresenceStatus(contactWithPresence.presenceStatus))
    }

    override fun getItemCount(): Int {
        return contacts.size
    }

    /**
     * Finds the four row views once per holder, so binding only assigns values.
     */
    class ContactHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById<TextView>(R.id.contact_name)
        var number: TextView = view.findViewById<TextView>(R.id.contact_number)
        var image: ImageView = view.findViewById<ImageView>(R.id.contact_icon)
        var userPresence: UserPresenceView = view.findViewById(R.id.mattermost_user_presence)
    }
}
