/*
 * Binds an image message row and loads its picture with Picasso. At construction the holder wires
 * its click handlers and attaches itself to the presenter, which it keeps for its lifetime.
 * bindMessage lays out title, body and footer through MessageBubbleUtils, makes the bubble
 * background transparent, and only then reports the message to the presenter. The
 * IMessageMediaItemView methods are the entry points for showing the picture. show keeps the image
 * hidden behind a loading bar until Picasso reports success or failure, and only success is
 * reported back through thumbnailShown.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutMessageImageItemBinding
import com.dortevik.mobile.ui.PngTransparencyRemovalTransform
import com.dortevik.mobile.ui.messaging.messages.IMessageItemPresenter
import com.dortevik.mobile.ui.messaging.messages.IMessageItemView
import com.dortevik.mobile.ui.messaging.messages.IMessageMediaItemView
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaViewsHelper
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class MessageImageViewHolder(
    private val binding: LayoutMessageImageItemBinding,
    private val presenter: IMessageItemPresenter,
    private val clickCallback: (position: Int) -> Boolean,
    private val longClickCallback: (position: Int) -> Boolean,
) : RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener, IMessageItemView, IMessageMediaItemView  {

    /**
     * A single transform instance per holder is reused for every image it loads.
     */
    private val mPngTransparencyRemovalTransform = PngTransparencyRemovalTransform()

    init {
        binding.root.setOnClickListener(this)
        binding.root.setOnLongClickListener(this)

        binding.messageMedia.setOnClickListener(this)
        binding.messageMedia.setOnLongClickListener(this)

        // Attaching in init means it happens once per holder, before any bindMessage call.
        presenter.attach(this)
    }

    override fun bindMessage(messageData: MessageItemVO, isSelectable: Boolean, isSelected: Boolean) {
        val context: Context = binding.root.context
        MessageBubbleUtils.displayTitle(context, messageData, binding.messageTime, binding.messageFrom)
        // The value displayBody returns becomes the image's shape, and messageBubble is passed in
        // as the bubble view.
        binding.messageMedia.setShapeAppearanceModel(MessageBubbleUtils.displayBody(context, messageData, isSelectable,
            isSelected, binding.selectedIcon, binding.root, binding.contactImage, binding.senderContactImage,
            binding.messageBubble, binding.messageBubbleContainer))
        MessageBubbleUtils.displayFooter(context, messageData, binding.root, binding.footer.messageState,
            binding.footer.messageStateContainer, binding.footer.messageErrorButton)
        // This runs after displayBody, so the bubble ends each bind with a transparent background
        // regardless of what the earlier calls set.
        binding.messageBubble.setBackgroundColor(context.resources.getColor(android.R.color.transparent, context.theme))

        // The presenter is told about the message only after every view for it has been laid out.
        presenter.messageBound(messageData)
    }

    override fun onClick(v: View) {
        MessageBubbleUtils.onClick(absoluteAdapterPosition) { position -> clickCallback.invoke(position) }
    }

    override fun onLongClick(v: View): Boolean {
        return MessageBubbleUtils.onClick(absoluteAdapterPosition) { position -> longClickCallback.invoke(position) }
    }

    override fun show(mediaItemType: MediaItemType, uri: Uri) {
        // Show loader
        binding.loadingBar.visibility = View.VISIBLE
        // INVISIBLE keeps the image's layout space, so the row does not change size while the
        // loader is showing.
        binding.messageMedia.visibility = View.INVISIBLE

        Picasso.get()
            .load(uri)
            .placeholder(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
            .transform(mPngTransparencyRemovalTransform)
            .into(binding.messageMedia, object : Callback {

                override fun onSuccess() {
                    // Hide Loader if image is loaded
                    binding.loadingBar.visibility = View.GONE
                    binding.messageMedia.visibility = View.VISIBLE
                    // Only a successful load notifies the presenter; the error path below just
                    // restores visibility.
                    presenter.thumbnailShown()
                }

                override fun onError(e: Exception) {
                    // The loader is hidden and the image is shown again so the row is not left
                    // stuck in the loading state.
                    binding.loadingBar.visibility = View.GONE
                    binding.messageMedia.visibility = View.VISIBLE
                }
            })
    }

    /**
     * Sets the type placeholder directly, without going through Picasso.
     */
    override fun showPlaceholderPreview(mediaItemType: MediaItemType) {
        binding.messageMedia.setImageResource(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
    }

    override fun showDefaultPlaceholder() {
        binding.messageMedia.setImageResource(MultimediaViewsHelper.defaultMediaPlaceholder)
    }

    override fun setVideoButtonVisibility(isVisible: Boolean) {
    }
}
