/*
 * Binds a message row whose text sits in a bubble with a flat colour instead of the shaped,
 * coloured bubble. It first runs the shared title, body and footer steps from MessageBubbleUtils,
 * then overrides the text colours and replaces the bubble background. Taps and long presses on the
 * row or the bubble are passed to the callbacks with the holder's adapter position.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutMessageEmojiItemBinding
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.messages.IMessageItemView
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

class MessageEmojiViewHolder(
    private val binding: LayoutMessageEmojiItemBinding,
    private val clickCallback: (Int) -> Boolean,
    private val longClickCallback: (Int) -> Boolean
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener,
    IMessageItemView {

    /**
     * Listeners sit on both the root and the bubble, so a press anywhere on the row reaches the
     * callbacks.
     */
    init {
        binding.root.setOnClickListener(this)
        binding.root.setOnLongClickListener(this)
        binding.messageBubble.setOnClickListener(this)
        binding.messageBubble.setOnLongClickListener(this)
    }

    override fun bindMessage(
        messageData: MessageItemVO,
        isSelectable: Boolean,
        isSelected: Boolean
    ) {
        val context = binding.root.context
        binding.messageText.text = MessagingHelper.getMessageDisplayText(context, messageData.messageText)
        MessageBubbleUtils.displayTitle(
            context,
            messageData,
            binding.messageTime,
            binding.messageFrom
        )
        MessageBubbleUtils.displayBody(
            context, messageData, isSelectable, isSelected,
            binding.selectedIcon, binding.root, binding.contactImage,
            binding.senderContactImage, binding.messageBubble, binding.messageBubbleContainer
        )
        MessageBubbleUtils.displayFooter(
            context, messageData, binding.root, binding.footer.messageState,
            binding.footer.messageStateContainer, binding.footer.messageErrorButton
        )
        // Text and link colours use the reversed primary colour for outgoing messages and the
        // normal primary colour for incoming ones.
        val color = if (messageData.isOutgoing) R.color.text_rev_primary else R.color.text_primary
        binding.messageText.setTextColor(ContextCompat.getColor(context, color))
        binding.messageText.setLinkTextColor(ContextCompat.getColor(context, color))
        // This runs after displayBody, so the flat colour replaces the shaped drawable that
        // adjustBubbleShape set on the bubble.
        binding.messageBubble.setBackgroundColor(
            context.resources.getColor(
                R.color.message_transparent_bubble,
                context.theme
            )
        )
    }

    override fun onClick(v: View) {
        // The Boolean that clickCallback returns is ignored here.
        MessageBubbleUtils.onClick(absoluteAdapterPosition) { clickCallback(it) }
    }

    /**
     * Always returns true, so the long press is reported as consumed even when the position is no
     * longer valid.
     */
    override fun onLongClick(v: View) =
        MessageBubbleUtils.onClick(absoluteAdapterPosition) { longClickCallback(it) }

}
