/*
 * Binds a file message (audio, PDF, text or other) into a list row, showing a type icon, a type
 * header and a short size text. Colors and icon variant follow the message's direction. Title,
 * body and footer layout are handed to MessageBubbleUtils for every message. Clicks and long
 * clicks on either the row or the file item go to the same two handlers, which pass the holder's
 * absolute adapter position to callbacks supplied at construction.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles

import android.content.Context
import android.text.format.Formatter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutMessageFileItemBinding
import com.dortevik.mobile.ui.messaging.messages.IMessageItemView
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaViewsHelper
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

class MessageFileViewHolder(
    private val binding: LayoutMessageFileItemBinding,
    private val clickCallback: (position: Int) -> Boolean,
    private val longClickCallback: (position: Int) -> Boolean,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener, IMessageItemView {

    /**
     * Both the root and the file item are wired to this holder, so a tap on either reaches the
     * same callbacks.
     */
    init {
        binding.root.setOnClickListener(this)
        binding.root.setOnLongClickListener(this)

        binding.fileItem.setOnClickListener(this)
        binding.fileItem.setOnLongClickListener(this)
    }

    override fun bindMessage(messageData: MessageItemVO, isSelectable: Boolean, isSelected: Boolean) {
        val context: Context = binding.root.context
        // When mediaData is null, the icon, header and size views are not touched by this bind.
        messageData.mediaData?.let { mediaData ->
            val mediaItemType = MediaItemType.getMediaItemType(mediaData.mimeType)
            when (mediaItemType) {
                // Any other media type falls to the else branch and leaves the file views
                // unchanged.
                MediaItemType.MEDIA_TYPE_AUDIO, MediaItemType.MEDIA_TYPE_PDF, MediaItemType.MEDIA_TYPE_TEXT, MediaItemType.MEDIA_TYPE_OTHER -> {

                    // Both branches set the same three views, so a recycled holder never keeps the
                    // other direction's colors or icon variant.
                    if (messageData.isOutgoing) {
                        binding.fileMimetype.setTextColor(ContextCompat.getColor(context, R.color.message_outgoing_text))
                        binding.fileSize.setTextColor(ContextCompat.getColor(context, R.color.message_outgoing_filesize_text))
                        binding.fileIcon.setImageResource(MultimediaViewsHelper.getInvertedMediaPlaceHolder(mediaItemType))
                    } else {
                        binding.fileMimetype.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                        binding.fileSize.setTextColor(ContextCompat.getColor(context, R.color.text_tertiary))
                        binding.fileIcon.setImageResource(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
                    }
                    binding.fileMimetype.text = MediaItemType.getMimetypeHeader(context, mediaItemType)
                    // Gives a short, locale-formatted size; for example, 1536 bytes comes out near
                    // "1.5 kB", with fewer digits than the long form.
                    binding.fileSize.text = Formatter.formatShortFileSize(context, mediaData.size)
                }
                else -> Unit
            }
        }

        // These three calls run whether or not mediaData is present or the type matched above.
        MessageBubbleUtils.displayTitle(context, messageData, binding.messageTime, binding.messageFrom)
        MessageBubbleUtils.displayBody(context, messageData, isSelectable, isSelected, binding.selectedIcon,
            binding.root, binding.contactImage, binding.senderContactImage, binding.fileItem, binding.messageBubbleContainer)
        MessageBubbleUtils.displayFooter(context, messageData, binding.root, binding.footer.messageState,
            binding.footer.messageStateContainer, binding.footer.messageErrorButton)
    }

    override fun onClick(v: View) {
        MessageBubbleUtils.onClick(absoluteAdapterPosition) { position -> clickCallback.invoke(position) }
    }

    /**
     * The returned value tells the framework whether the long press was consumed.
     */
    override fun onLongClick(v: View): Boolean {
        return MessageBubbleUtils.onClick(absoluteAdapterPosition) { position -> longClickCallback.invoke(position) }
    }
}
