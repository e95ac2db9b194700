/*
 * Shows numbers as rows with a label, a blocked or shared badge, and a radio button set from each
 * NumberVO's selected and enabled flags. updateData replaces the list and rebinds every row. The
 * adapter keeps no selection of its own: a tap only reports the position through clickListener,
 * and the checked radio moves when the caller supplies a new list.
 */
package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.view

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutSelectNumberItemBinding
import com.dortevik.mobile.utilities.getStringWithAppName
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberLabel
import com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel.NumberVO

/**
 * The numbers of the add to shared contacts screen, one of which is picked (radio buttons). A tap
 * on an enabled row reports its position.
 */
class SharedNumbersAdapter(
    private val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<SharedNumbersAdapter.SharedNumberViewHolder>() {

    /**
     * The list is swapped out whole by updateData and never changed in place.
     */
    private var numbers: List<NumberVO> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(numbers: List<NumberVO>) {
        this.numbers = numbers
        // A full rebind instead of a diff, hence the lint suppression. Every row is redrawn on
        // each update.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedNumberViewHolder =
        SharedNumberViewHolder(
            LayoutSelectNumberItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: SharedNumberViewHolder, position: Int) {
        val item = numbers[position]
        val numberData = item.numberData
        with(holder.binding) {
            number.text = numberData.number
            val context = root.context
            // Shared and Unknown map to an empty label, and Personal may carry a null text. Both
            // cases hide the label view below.
            val label = when (val numberLabel = numberData.label) {
                NumberLabel.Extension -> context.getString(R.string.ExtensionNumber)
                NumberLabel.DirectNumber -> context.getStringWithAppName(R.string.OomaOfficeNumberAndroid)
                NumberLabel.FaxNumber -> context.getString(R.string.FaxNumber)
                NumberLabel.Shared, NumberLabel.Unknown -> ""
                is NumberLabel.Personal -> numberLabel.text
            }
            // A Personal(null) label gives null, so isNullOrEmpty is true and the label view is
            // hidden.
            numberLabel.isVisible = !label.isNullOrEmpty()
            numberLabel.text = label
            // A blocked number shows only its blocked badge.
            val isBlocked = numberData.isBlockedNumber
            // Blocked and shared both true gives isBlocked true and isShared false, so the
            // container shows only the blocked badge. If neither is true, the container is hidden.
            val isShared = !isBlocked && numberData.isSharedNumber
            numberLabelContainer.isVisible = isBlocked || isShared
            blockedNumberLabel.isVisible = isBlocked
            sharedNumberLabel.isVisible = isShared

            // One number is picked, so rows show a radio button instead of the checkbox.
            selectNumberCheckbox.isVisible = false
            // The radio button's checked state comes from item.isSelected alone, so it only
            // changes after updateData delivers new items.
            selectNumberRadioButton.isVisible = true
            selectNumberRadioButton.isChecked = item.isSelected
            selectNumberRadioButton.isEnabled = item.isEnabled

            // A disabled row also gets a null listener, so taps on it do nothing rather than only
            // looking disabled.
            root.isEnabled = item.isEnabled
            // bindingAdapterPosition is read at tap time, so later moves are accounted for. It is
            // NO_POSITION, which is -1, if the row was removed before the tap.
            root.setOnClickListener(
                if (item.isEnabled) View.OnClickListener { clickListener(holder.bindingAdapterPosition) } else null
            )
        }
    }

    override fun getItemCount(): Int = numbers.size

    class SharedNumberViewHolder(val binding: LayoutSelectNumberItemBinding) :
        RecyclerView.ViewHolder(binding.root)
}
