/*
 * Backs a ListView of contacts and also works as a SectionIndexer for fast scrolling. setData
 * copies the list, rebuilds sortKeysList (one entry per distinct sort key, in order of first
 * appearance) and notifies the list. getView binds the name and a round photo loaded by Picasso,
 * and shows the sort-key header only on the first row of each key. The section methods map between
 * list positions and indices in sortKeysList.
 */
package com.dortevik.mobile.ui.contacts

import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SectionIndexer
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.v2.mapper.toLookupUri
import com.dortevik.mobile.databinding.LayoutContactsItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.getLookupKey
import com.squareup.picasso.Picasso

class ContactsAdapter2 : BaseAdapter(), SectionIndexer {

    private val contacts = mutableListOf<Contact>()
    private val circleTransform = CircleTransform()
    /**
     * Pairs of a sort key and the index of the first contact that has it, e.g. keys A, A, B give
     * [(A,0), (B,2)].
     */
    private var sortKeysList = ArrayList<Pair<String, Int>>()

    fun setData(newContacts: List<Contact>) {
        contacts.clear()
        contacts.addAll(newContacts)
        updateSortKeys(contacts)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = contacts.size

    override fun getItem(position: Int): Contact =  contacts[position]

    override fun getItemId(position: Int): Long = getId(contacts[position])

    /**
     * Extension and Shared contacts use their hash code as the id, Personal contacts use
     * contactId, and any other type gets -1.
     */
    private fun getId(contact: Contact): Long =
        when (contact) {
            is Contact.Extension,
            is Contact.Shared -> contact.hashCode().toLong()
            is Contact.Personal -> contact.contactId
            else -> INVALID_CONTACT_ID
        }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows reuse the ViewHolder stored in the view's tag; new rows are inflated and
        // tagged.
        val holder = if (convertView == null) {
            val inflater = LayoutInflater.from(parent.context)
            ViewHolder(LayoutContactsItemBinding.inflate(inflater, parent, false)).apply {
                binding.root.setTag(this)
            }
        } else {
            convertView.getTag() as ViewHolder
        }

        val contact = getItem(position)
        holder.binding.layoutBaseContactsItem.contactName.text = contact.getContactName()
        // Reset on each bind so a recycled row does not keep an old background.
        holder.binding.root.setBackgroundResource(android.R.color.transparent)

        Picasso.get()
            .load(contact.getLookupKey().toLookupUri())
            .placeholder(contact.getContactIconId())
            .transform(circleTransform)
            .into(holder.binding.layoutBaseContactsItem.contactIcon)

        fillSortKey(holder, position)

        return holder.binding.root
    }

    private fun fillSortKey(holder: ViewHolder, position: Int) {
        val sortKey = getItem(position).sortKey
        // With [(A,0), (B,2)], row 1 looks up A and gets 0, not 1, so its header is hidden;
        // INVISIBLE keeps the header's space so rows stay aligned.
        if (position == findPositionBySortKey(sortKey)) {
            holder.binding.contactSortKey.text = sortKey
            holder.binding.contactSortKey.visibility = View.VISIBLE
        } else {
            holder.binding.contactSortKey.visibility = View.INVISIBLE
        }
    }

    private fun findPositionBySortKey(sortKey: String): Int {
        for (i in 0 until sortKeysList.size) {
            val pair = sortKeysList[i]
            if (pair.first == sortKey) {
                return pair.second
            }
        }
        // Falls back to the first position when the key is not recorded.
        return 0
    }

    /**
     * Rebuilt from scratch each time; the set keeps only the first index of each key.
     */
    private fun updateSortKeys(contacts: List<Contact>) {
        sortKeysList.clear()
        val existingKeys = mutableSetOf<String>()
        contacts.forEachIndexed { index, contact ->
            val sortKey = contact.sortKey
            if (!existingKeys.contains(sortKey)) {
                existingKeys.add(sortKey)
                sortKeysList.add(Pair(sortKey, index))
            }
        }
    }

    /**
     * Returns the section index (position within sortKeysList), not a list position; 0 if the key
     * is absent.
     */
    private fun findSectionBySortKey(sortKey: String): Int {
        for(i in 0 until sortKeysList.size) {
            val pair = sortKeysList[i]
            if (pair.first == sortKey) {
                return i
            }
        }
        return 0
    }

    override fun getSections(): Array<String> {
        return sortKeysList.map { it.first }.toTypedArray()
    }

    override fun getPositionForSection(sectionIndex: Int): Int {
        val sortKeySize = sortKeysList.size
        // Indices past the end are clamped to the last section, e.g. with two sections index 5
        // becomes 1, giving position 2.
        val index = if (sectionIndex >= sortKeySize) sortKeySize - 1 else sectionIndex
        return sortKeysList[index].second
    }

    override fun getSectionForPosition(position: Int): Int {
        val count = count
        // Positions past the end are clamped to the last row, e.g. with three rows position 7
        // becomes 2, whose key B is section 1.
        val fixedPosition = if (position >= count) count - 1 else position
        val sortKey = getItem(fixedPosition).sortKey
        return findSectionBySortKey(sortKey)
    }

    private class ViewHolder(val binding: LayoutContactsItemBinding)

    companion object {
        private const val INVALID_CONTACT_ID = -1L
    }
}
