/*
 * Lists shared contacts in a RecyclerView, showing each contact's name in a row and passing the
 * tapped contact to the click callback given by the owner. The adapter keeps its own list, which
 * is replaced as a whole by updateContacts.
 */
package com.dortevik.mobile.ui.sharedcontacts.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutSharedContactItemBinding
import com.dortevik.mobile.ui.sharedcontacts.models.SharedContactVO

class SharedContactsAdapter(private val contactClickListener: (SharedContactVO) -> Unit) :
    RecyclerView.Adapter<SharedContactsAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the items, so changes to the caller's list have no effect until
     * the next update.
     */
    private val contacts = mutableListOf<SharedContactVO>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            LayoutSharedContactItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    override fun getItemCount(): Int = contacts.size

    /**
     * Passing null clears the list, and every call redraws all rows because there is no diff.
     */
    fun updateContacts(sharedContacts: List<SharedContactVO>?) {
        contacts.clear()
        sharedContacts?.let { contacts.addAll(it) }
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: LayoutSharedContactItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(contact: SharedContactVO) {
            binding.apply {
                // The listener is set again on every bind so a recycled row reports the contact it
                // shows now, not an earlier one.
                root.setOnClickListener {
                    contactClickListener(contact)
                }
                sharedContactName.text = contact.name
            }
        }
    }
}
