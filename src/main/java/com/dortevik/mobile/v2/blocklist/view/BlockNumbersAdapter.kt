/*
 * Shows phone numbers as selectable rows, each with a type label, blocked or shared badges, and a
 * checkbox. The caller owns selection and enabled state: it passes parallel lists through
 * updateData and receives the tapped adapter position through clickListener. onBindViewHolder
 * reads the same position from numbers, selectionStatus and enabledStatus, so the three lists must
 * stay index-aligned. A tap only reports the position, and the checkbox is redrawn from
 * selectionStatus on the next bind.
 */
package com.dortevik.mobile.v2.blocklist.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutSelectNumberItemBinding
import com.dortevik.mobile.utilities.getStringWithAppName
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberLabel

class BlockNumbersAdapter(
    private var numbers: List<NumberData> = emptyList(),
    private var selectionStatus: List<Boolean> = emptyList(),
    private var enabledStatus: List<Boolean> = emptyList(),
    private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<BlockNumbersAdapter.BlockNumbersViewHolder>() {

    /**
     * Replaces all three lists at once; they must have equal length, because getItemCount uses
     * numbers while binding also indexes the status lists, so a shorter status list throws
     * IndexOutOfBoundsException.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(numbers: List<NumberData>, selectionStatus: List<Boolean>, enabledStatus: List<Boolean>) {
        this.numbers = numbers
        this.selectionStatus = selectionStatus
        this.enabledStatus = enabledStatus
        // A full refresh rebinds every visible row, which is how new selection and enabled states
        // reach existing rows.
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockNumbersViewHolder {
        val binding = LayoutSelectNumberItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return BlockNumbersViewHolder(binding)
    }

    override fun onBindViewHolder(holder: BlockNumbersViewHolder, position: Int) {
        val number = numbers[position]
        val numberStr = number.number

        with(holder.binding) {
            this.number.text = numberStr
            val label = with(holder.itemView.context) {
                // Shared and Unknown map to an empty string, which hides the label below.
                when (number.label) {
                    NumberLabel.Extension -> getString(R.string.ExtensionNumber)
                    NumberLabel.DirectNumber -> getStringWithAppName(R.string.OomaOfficeNumberAndroid)
                    NumberLabel.FaxNumber -> getString(R.string.FaxNumber)
                    NumberLabel.Shared, NumberLabel.Unknown -> ""
                    is NumberLabel.Personal -> number.label.text
                }
            }
            // GONE, not INVISIBLE, so an unlabeled row leaves no blank space.
            if (label.isNullOrEmpty()) {
                this.numberLabel.visibility = View.GONE
            } else {
                this.numberLabel.visibility = View.VISIBLE
                this.numberLabel.text = label
            }
            val isBlocked = number.isBlockedNumber
            // The blocked badge takes precedence over the shared badge
            val isShared = !isBlocked && number.isSharedNumber
            // Example: blocked and shared gives isShared false, so the container and blocked badge
            // show and the shared badge hides.
            this.numberLabelContainer.isVisible = (isBlocked || isShared)
            this.blockedNumberLabel.isVisible = isBlocked
            this.sharedNumberLabel.isVisible = isShared

            // The item layout holds both controls; this list always uses the checkbox.
            this.selectNumberCheckbox.isVisible = true
            this.selectNumberCheckbox.isChecked = selectionStatus[position]
            this.selectNumberRadioButton.isVisible = false

            // A disabled row gets isEnabled false and no new click listener.
            val isEnabled = enabledStatus[position]
            this.root.isEnabled = isEnabled
            if (isEnabled) {
                this.root.setOnClickListener {
                    clickListener(position)
                }
            }
        }
    }

    override fun getItemCount(): Int = numbers.size

    inner class BlockNumbersViewHolder(val binding: LayoutSelectNumberItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
