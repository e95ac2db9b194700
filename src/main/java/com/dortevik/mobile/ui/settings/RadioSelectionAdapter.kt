/*
 * Binds parallel lists of keys, titles and optional summaries into radio-button rows, one row per
 * key. The checked row is fixed at construction from the position of defaultSelectedKey. Tapping a
 * row does not move the check but reports that row's key to clickListener.
 */
package com.dortevik.mobile.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.ItemRadioGroupPreferenceBinding

internal class RadioSelectionAdapter(
    private val clickListener: (String) -> Unit,
    private var keyItems: List<String>,
    private var summaryItems: List<String?>? = null,
    private var valueItems: List<String>,
    private val defaultSelectedKey: String? = null,
) : RecyclerView.Adapter<RadioSelectionAdapter.RadioItemViewHolder>() {
    /**
     * indexOf yields -1 when defaultSelectedKey is null or absent, so no row starts checked.
     */
    private var selectedPos = keyItems.indexOf(defaultSelectedKey)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioItemViewHolder {
        return RadioItemViewHolder(
            ItemRadioGroupPreferenceBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RadioItemViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = keyItems.count()

    inner class RadioItemViewHolder(val binding: ItemRadioGroupPreferenceBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            // getOrNull lets valueItems or summaryItems be shorter than keyItems: a missing value
            // shows an empty title and a missing summary hides its line.
            val key: String? = keyItems.getOrNull(position)
            val value: String? = valueItems.getOrNull(position)
            val summary: String? = summaryItems?.getOrNull(position)

            binding.title.text = value ?: ""

            binding.summary.visibility = if (summary != null) View.VISIBLE else View.GONE
            binding.summary.setText(summary)

            binding.customPrefRadioBtn.isChecked = position == selectedPos
            // Taps go to the row root rather than the button, so the whole row reports the key.
            binding.customPrefRadioBtn.isClickable = false
            binding.root.setOnClickListener {
                key?.let {
                    clickListener(it)
                }
            }
        }
    }
}
