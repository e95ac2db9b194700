/*
 * Shows scheduled campaigns as a RecyclerView list, each row built from one CampaignItemDataVO.
 * ListAdapter diffs each submitted list with ItemDiffCallback and calls onBindViewHolder, which
 * hands the item to ViewHolder.bind to fill the text, time, counter and avatars. A tap on a row
 * passes the item's remote numbers to itemClickListener, and a completed left swipe passes the
 * whole item to swipingLeftCompletedListener. Right swipes supply no data and do nothing when
 * completed.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledthreads.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutMessagingThreadItemBinding
import com.dortevik.mobile.ui.common.contacts.ImageHelper
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.views.swipe.SwipeCompletingListener
import com.dortevik.mobile.ui.views.swipe.SwipeData
import com.dortevik.mobile.ui.views.swipe.SwipeElementsProvider
import com.dortevik.mobile.utilities.RelativeDateTimeUtils

class ScheduledThreadsAdapter(val itemClickListener: (List<String>) -> Unit, private val swipingLeftCompletedListener: (CampaignItemDataVO) -> Unit) : ListAdapter<CampaignItemDataVO, ScheduledThreadsAdapter.ViewHolder>(
    ItemDiffCallback()
) {

    companion object {
        /**
         * Multiplier for retryAfter seconds, so it can be added to modifiedTs; e.g. modifiedTs
         * 1,000,000 ms plus retryAfter 30 s gives 1,000,000 + 30 × 1000 = 1,030,000 ms as the
         * shown time.
         */
        private const val TO_MILLI_SECONDS = 1000
    }

    private class ItemDiffCallback : DiffUtil.ItemCallback<CampaignItemDataVO>() {
        override fun areItemsTheSame(
            oldItem: CampaignItemDataVO,
            newItem: CampaignItemDataVO
        ): Boolean {
            // Rows are matched by id alone, so an item with the same id but new fields is updated
            // in place rather than removed and re-added.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: CampaignItemDataVO,
            newItem: CampaignItemDataVO
        ): Boolean {
            // Data-class equality compares every field, including the contacts map and media list,
            // so any change triggers a rebind.
            return oldItem == newItem
        }
    }

    inner class ViewHolder(val binding: LayoutMessagingThreadItemBinding) :
        RecyclerView.ViewHolder(binding.root), SwipeCompletingListener, SwipeElementsProvider {
        fun bind(message: CampaignItemDataVO) {
            binding.let { itemBinding ->
                itemBinding.root.setOnClickListener {
                    itemClickListener.invoke(message.remoteNumber)
                }
                // More than one remote number selects the group layout below; one or zero selects
                // the single layout.
                val isGroup = message.remoteNumber.size > 1
                itemBinding.threadMessage.text = MessagingHelper.getMessageDisplayText(
                    itemView.context, message.text, message.listMedia
                )

                // The sorted entries feed both the thread name and, for groups, the avatar order.
                val sortedContactsFromMapOfContacts =
                    MessagingHelper.sortContactsMapByValue(message.contactsMap)
                val contact = MessagingHelper.createThreadContactData(
                    itemView.context,
                    message.contactsMap,
                    sortedContactsFromMapOfContacts
                )
                itemBinding.threadContact.text = contact.name

                // retryAfter is in seconds, modifiedTs in milliseconds
                itemBinding.threadUpdateTime.text = RelativeDateTimeUtils.formatDateTime(
                    itemView.context,
                    message.modifiedTs.plus(message.retryAfter.times(TO_MILLI_SECONDS)),
                    RelativeDateTimeUtils.DateTimeFormat.TIME_AND_TODAY
                )

                if (isGroup) {
                    itemBinding.peopleCounter.visibility = View.VISIBLE
                    itemBinding.groupThreadIcon.visibility = View.VISIBLE
                    itemBinding.singleThreadIcon.visibility = View.INVISIBLE
                    // The counter shows one more than the number of remote numbers, e.g. two
                    // remote numbers display 3.
                    itemBinding.peopleCounter.text = (message.remoteNumber.size + 1).toString()
                    ImageHelper.setContactAvatarForImageView(
                        itemView.context,
                        itemBinding.groupThreadIcon,
                        MessagingHelper.getListOfSortedContactsFromEntriesList(sortedContactsFromMapOfContacts)
                    )
                } else {
                    itemBinding.peopleCounter.visibility = View.INVISIBLE
                    itemBinding.groupThreadIcon.visibility = View.INVISIBLE
                    itemBinding.singleThreadIcon.visibility = View.VISIBLE
                    // Uses the first value the contacts map yields; an empty map makes next()
                    // throw NoSuchElementException.
                    ImageHelper.setContactAvatarForImageView(
                        itemBinding.singleThreadIcon,
                        message.contactsMap.values.iterator().next()
                    )
                }
            }
        }

        override fun onSwipingLeftCompleted() {
            // The row is redrawn at its adapter position before the listener receives the item at
            // that same position.
            notifyItemChanged(bindingAdapterPosition)
            swipingLeftCompletedListener.invoke(getItem(bindingAdapterPosition))
        }

        override fun getSwipingLeftData(): SwipeData? {
            // Left swipes show a white delete icon over the const_1 color.
            return SwipeData(
                ContextCompat.getDrawable(itemView.context, R.drawable.delete_icon_white),
                R.color.const_1
            )
        }

        /**
         * No right-swipe data is supplied, and completing a right swipe does nothing.
         */
        override fun getSwipingRightData(): SwipeData? {
            return null
        }

        override fun onSwipingRightCompleted() {
            return
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LayoutMessagingThreadItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }
}
