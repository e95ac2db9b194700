/*
 * Shows a contact's phone numbers as RecyclerView rows. Each row shows the number, an optional
 * label, blocked or shared badges, and call, message and fax buttons. The buttons pass the row's
 * number string to callbacks supplied by the caller. The whole list is replaced through
 * updateData, which redraws every row.
 */
package com.dortevik.mobile.v2.contactdetails.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutContactNumberItemBinding
import com.dortevik.mobile.utilities.getStringWithAppName
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberLabel

class NumbersAdapter(
    numbers: List<NumberData> = listOf(),
    private val callBtnClickListener: (String) -> Unit,
    private val sendMessageClickListener: (String) -> Unit,
    private val sendFaxClickListener: (String) -> Unit
) : RecyclerView.Adapter<NumbersAdapter.NumbersViewHolder>() {

    /**
     * Kept as a var so updateData can swap the list. getItemCount and onBindViewHolder both read
     * it, so it should change only together with the notify call that follows.
     */
    private var numbers = numbers

    fun updateData(data: List<NumberData>) {
        numbers = data
        // No diff is computed between the old and new lists, so every visible row is rebound.
        notifyDataSetChanged()
    }

    inner class NumbersViewHolder(val binding: LayoutContactNumberItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumbersViewHolder {
        return NumbersViewHolder(
            LayoutContactNumberItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return numbers.size
    }

    override fun onBindViewHolder(holder: NumbersViewHolder, position: Int) {
        numbers[position].also { data ->
            val number = data.number

            holder.binding.run {
                this.number.text = number

                with(holder.itemView.context) {
                    // The label text depends on the label kind. Personal supplies its own text,
                    // while Shared and Unknown give an empty string, which hides the label view
                    // below.
                    val labelText = when (data.label) {
                        NumberLabel.DirectNumber -> this
                            .getStringWithAppName(R.string.OomaOfficeNumberAndroid)
                        NumberLabel.Extension -> this.getString(R.string.ExtensionNumber)
                        is NumberLabel.Personal -> (data.label as NumberLabel.Personal).text
                        NumberLabel.FaxNumber -> this.getString(R.string.FaxNumber)
                        NumberLabel.Shared,
                        NumberLabel.Unknown -> ""
                    }

                    // Empty text from any branch, including a Personal label with empty text,
                    // hides the view instead of leaving a blank gap in the row.
                    if (labelText.isNullOrEmpty()) {
                        numberLabel.visibility = View.GONE
                    } else {
                        numberLabel.visibility = View.VISIBLE
                        numberLabel.text = labelText
                    }
                }

                blockedNumberLabel.visibility =
                    if (data.isBlockedNumber) View.VISIBLE else View.GONE

                // Blocked takes precedence: a number that is both shared and blocked shows only
                // the blocked badge.
                sharedNumberLabel.visibility =
                    if (data.isSharedNumber && !data.isBlockedNumber) View.VISIBLE else View.GONE

                // The call button is hidden only for a FaxNumber label. The message and fax
                // buttons follow flags on the data instead of the label.
                callBtn.visibility = if (data.label is NumberLabel.FaxNumber) View.GONE else View.VISIBLE
                // Listeners are set again on every bind because holders are recycled. Each
                // listener captures the current row's number, so a reused view never fires with a
                // previous row's value.
                callBtn.setOnClickListener { callBtnClickListener(number) }

                messageBtn.visibility = if (data.isMessagingVisible) View.VISIBLE else View.GONE
                messageBtn.setOnClickListener { sendMessageClickListener(number) }

                faxBtn.visibility = if (data.isFaxVisible) View.VISIBLE else View.GONE
                faxBtn.setOnClickListener { sendFaxClickListener(number) }
            }
        }
    }
}
