/*
 * Binds a plain text message row. It sets the message text through MessagingHelper and hands
 * title, body and footer layout to MessageBubbleUtils. It then colors the text and its links by
 * message direction. Clicks and long clicks on the root or the bubble send the holder's absolute
 * adapter position to the callbacks supplied at construction.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutMessageTextItemBinding
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.messages.IMessageItemView
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

class MessageTextViewHolder(
    private val binding: LayoutMessageTextItemBinding,
    private val clickCallback: (position: Int) -> Boolean,
    private val longClickCallback: (position: Int) -> Boolean,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener, IMessageItemView {

    init {
        binding.root.setOnClickListener(this)
        binding.root.setOnLongClickListener(this)

        // The bubble gets its own listeners so taps on it reach the same callbacks as taps on the
        // row.
        binding.messageBubble.setOnClickListener(this)
        binding.messageBubble.setOnLongClickListener(this)
    }

    override fun bindMessage(messageData: MessageItemVO, isSelectable: Boolean, isSelected: Boolean) {
        val context: Context = binding.root.context
        // MessagingHelper turns the raw message text into the string that is displayed.
        binding.messageText.text = MessagingHelper.getMessageDisplayText(context, messageData.messageText)
        MessageBubbleUtils.displayTitle(context, messageData, binding.messageTime, binding.messageFrom)
        MessageBubbleUtils.displayBody(context, messageData, isSelectable, isSelected, binding.selectedIcon,
            binding.root, binding.contactImage, binding.senderContactImage, binding.messageBubble, binding.messageBubbleContainer)
        MessageBubbleUtils.displayFooter(context, messageData, binding.root, binding.footer.messageState,
            binding.footer.messageStateContainer, binding.footer.messageErrorButton)

        // Outgoing messages use the reversed primary color and incoming ones the normal primary
        // color; both text and links get it on every bind, so a recycled holder never keeps the
        // other direction's color.
        val messageTextColor = if (messageData.isOutgoing) R.color.text_rev_primary else R.color.text_primary
        binding.messageText.setTextColor(ContextCompat.getColor(context, messageTextColor))
        binding.messageText.setLinkTextColor(ContextCompat.getColor(context, messageTextColor))
    }

    override fun onClick(v: View) {
        MessageBubbleUtils.onClick(absoluteAdapterPosition) { position -> clickCallback.invoke(position) }
    }

    /**
     * Returns the wrapper's result, which tells the framework whether the long press was consumed.
     */
    override fun onLongClick(v: View): Boolean {
        return MessageBubbleUtils.onClick(absoluteAdapterPosition) { position -> longClickCallback.invoke(position) }
    }
}
