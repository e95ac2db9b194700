/*
 * Backs a list widget with contacts that callers replace through setData, which also triggers a
 * full redraw. Each row is inflated once and keeps its binding in the view's tag. Recycled rows
 * therefore only rebind the name, a circular avatar loaded by Picasso, and a one-line label. The
 * label comes from the contact's first number. Personal contacts use that number's own label,
 * shared contacts a fixed Shared string, and extensions Main or Fax depending on the number kind.
 */
package com.dortevik.mobile.ui.faxes.v2.contacts

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.dortevik.android.asl.contacts.domain.extension.ExtensionNumber
import com.dortevik.android.asl.contacts.domain.personal.PersonalNumber
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.asl.v2.mapper.toLookupUri
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutBaseContactsItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getLookupKey
import com.squareup.picasso.Picasso

 internal class FaxesContactsAdapter : BaseAdapter() {

    private val circleTransform = CircleTransform()
    /**
     * setData copies the caller's elements into this list, so later changes to the caller's list
     * are not seen until the next call.
     */
    private val contacts: MutableList<Contact> = mutableListOf()

    fun setData(newContacts: List<Contact>) {
        contacts.clear()
        contacts.addAll(newContacts)
        notifyDataSetChanged()
    }

    override fun getCount() = contacts.size

    override fun getItem(position: Int): Contact = contacts[position]

    override fun getItemId(position: Int): Long = getId(contacts[position])

    /**
     * Shared and extension contacts use their hash code as the row id. Anonymous, Remote and
     * Unknown contacts all share -1.
     */
    private fun getId(contact: Contact): Long = when(contact) {
        is Contact.Shared, is Contact.Extension -> contact.hashCode().toLong()
        is Contact.Personal -> contact.contactId
        Contact.Anonymous, is Contact.Remote, is Contact.Unknown -> INVALID_CONTACT_ID
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder = if (convertView == null) {
            val binding = LayoutBaseContactsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            ViewHolder(binding)
            .apply {
                binding.root.tag = this
            }
        } else {
            // Recycled rows reuse the holder stored in their tag when they were first inflated.
            convertView.tag as ViewHolder
        }

        val item = getItem(position)

        with(holder.binding) {
            contactName.text = item.getContactName()
            // This is reset on every bind because a recycled row keeps whatever background it last
            // had.
            root.setBackgroundResource(android.R.color.transparent)

            Picasso.get()
                .load(item.getLookupKey().toLookupUri())
                .placeholder(item.getContactIconId())
                .transform(circleTransform)
                .into(contactIcon)

            with(contactLabel) {
                visibility = View.VISIBLE
                text = getLabel(item, parent.context)
            }
        }

        return holder.binding.root
    }


    private fun getLabel(contact: Contact, context: Context): String = when(contact) {
        is Contact.Shared -> getLabel(contact, context)
        is Contact.Extension -> getLabel(contact, context)
        is Contact.Personal -> getLabel(contact)
        Contact.Anonymous, is Contact.Remote, is Contact.Unknown -> ""
    }

    /**
     * Only the first number is used, and an empty list yields an empty label.
     */
    private fun getLabel(personal: Contact.Personal): String = if (personal.numbers.isEmpty()) {
        ""
    } else {
        proceedThroughTemplate(
            personal.numbers[0].label,
            personal.numbers[0].number
        )
    }




    private fun getLabel(shared: Contact.Shared, context: Context): String = if (shared.numbers.isEmpty()) {
        ""
    } else {
        proceedThroughTemplate(context.getString(R.string.Shared), shared.numbers[0])
    }

    private fun getLabel(extension: Contact.Extension, context: Context): String = if (extension.numbers.isEmpty()) {
        ""
    } else {
        // The when is a value, so it must cover every ExtensionNumber kind; a new kind needs its
        // own branch here.
        when(val extensionNumber = extension.numbers[0]) {
            is ExtensionNumber.DirectNumber -> {
                proceedThroughTemplate(context.getString(R.string.Main), extensionNumber.directNumber)
            }
            is ExtensionNumber.FaxNumber -> {
                proceedThroughTemplate(context.getString(R.string.Fax), extensionNumber.faxNumber)
            }
        }

    }

    /**
     * A null prefix becomes empty, so the result then starts with a single space before the
     * formatted number.
     */
    private fun proceedThroughTemplate(prefix: String?, number: String): String =
        prefix.orEmpty() + " " + PhoneNumberFormatter.formatNumber(number)

    private class ViewHolder(val binding: LayoutBaseContactsItemBinding)


    companion object {
        private const val INVALID_CONTACT_ID = -1L
    }
}
