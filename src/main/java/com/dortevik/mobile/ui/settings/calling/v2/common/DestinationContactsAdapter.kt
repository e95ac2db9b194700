package com.dortevik.mobile.ui.settings.calling.v2.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.databinding.ItemRadioGroupPreferenceBinding

/**
 * Extensions as radio rows: the name, the extension number below it, and the row of
 * [selectedExtension] checked. A tap reports the extension; the checked row does not move, since
 * the screen closes on a pick.
 */
class DestinationContactsAdapter(
    private val onExtensionClick: (Contact.Extension) -> Unit,
    private val selectedExtension: String?
) : ListAdapter<Contact.Extension, DestinationContactsAdapter.ExtensionViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtensionViewHolder =
        ExtensionViewHolder(
            ItemRadioGroupPreferenceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: ExtensionViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ExtensionViewHolder(private val binding: ItemRadioGroupPreferenceBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(extension: Contact.Extension) {
            binding.title.text = extension.name
            binding.summary.visibility = if (extension.extension.isNotEmpty()) View.VISIBLE else View.GONE
            binding.summary.text = extension.extension
            binding.customPrefRadioBtn.isChecked = extension.extension == selectedExtension
            // The whole row takes the tap, so the radio button itself ignores it.
            binding.customPrefRadioBtn.isClickable = false
            binding.root.setOnClickListener { onExtensionClick(extension) }
        }
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Contact.Extension>() {
            override fun areItemsTheSame(oldItem: Contact.Extension, newItem: Contact.Extension) =
                oldItem.extension == newItem.extension

            override fun areContentsTheSame(oldItem: Contact.Extension, newItem: Contact.Extension) =
                oldItem == newItem
        }
    }
}
