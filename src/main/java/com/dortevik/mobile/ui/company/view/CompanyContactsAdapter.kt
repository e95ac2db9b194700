/*
 * Shows company extension contacts as RecyclerView rows. The adapter keeps its own list, which
 * updateContacts replaces wholesale before redrawing every row. Each ViewHolder fills in the name,
 * extension, presence and a circular Picasso avatar with a contact-based placeholder. A click on a
 * row passes that row's contact to the constructor callback.
 */
package com.dortevik.mobile.ui.company.view

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutCompanyContactItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.company.models.CompanyContactVO
import com.dortevik.mobile.utilities.getContactIconId
import com.squareup.picasso.Picasso

//  Adapter for company contacts list
class CompanyContactsAdapter(private val contactClickListener: (CompanyContactVO) -> Unit) :
    RecyclerView.Adapter<CompanyContactsAdapter.ViewHolder>() {

    /**
     * Filled by copying from the caller, so later changes to the caller's list do not reach the
     * adapter.
     */
    private val contacts = mutableListOf<CompanyContactVO>()

    inner class ViewHolder(val binding: LayoutCompanyContactItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(contact: CompanyContactVO) {
            with(binding) {
                // Set again on every bind so a recycled holder reports its current contact, not an
                // earlier one.
                root.setOnClickListener { contactClickListener(contact) }
                companyContactName.text = contact.extensionContact.name
                mattermostUserPresence.updateStatus(contact.presenceStatus)
                extensionNumber.text = contact.extensionContact.extension
                Picasso.get()
                    .load(contact.extensionContact.avatarUrl)
                    .placeholder(contact.extensionContact.getContactIconId())
                    .transform(CircleTransform())
                    .into(companyContactImage)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false leaves attaching the row to the RecyclerView.
        return ViewHolder(
            LayoutCompanyContactItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(contacts[position])
    }

    override fun getItemCount(): Int = contacts.size

    fun updateContacts(companyContacts: List<CompanyContactVO>?) {
        contacts.clear()
        // A null list leaves the adapter empty.
        companyContacts?.let { contacts.addAll(it) }
        notifyDataSetChanged()
    }
}
