/*
 * Renders one video message row in a RecyclerView list and serves as the view that the message
 * presenter drives. At construction it registers itself for clicks and long clicks on both the row
 * and the media view, and attaches itself to the presenter. bindMessage hands the title, body and
 * footer to MessageBubbleUtils, then tells the presenter which message is bound. The media view
 * methods (show, the two placeholder setters and the play button toggle) only change this holder's
 * views. show loads a thumbnail through Picasso and keeps a loading bar visible until the load
 * finishes.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles

import android.net.Uri
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dortevik.mobile.databinding.LayoutMessageVideoItemBinding
import com.dortevik.mobile.ui.PngTransparencyRemovalTransform
import com.dortevik.mobile.ui.messaging.messages.IMessageItemPresenter
import com.dortevik.mobile.ui.messaging.messages.IMessageItemView
import com.dortevik.mobile.ui.messaging.messages.IMessageMediaItemView
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaViewsHelper
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class MessageVideoViewHolder(private val binding: LayoutMessageVideoItemBinding,
                             private val presenter: IMessageItemPresenter,
                             private val clickCallback: (Int) -> Boolean,
                             private val longClickCallback: (Int) -> Boolean) :
    RecyclerView.ViewHolder(binding.root), View.OnClickListener, View.OnLongClickListener, IMessageItemView, IMessageMediaItemView {

    /**
     * A single transform instance is reused for every thumbnail load this holder makes.
     */
    private val mPngTransparencyRemovalTransform = PngTransparencyRemovalTransform()

    init {
        binding.root.setOnClickListener(this)
        binding.root.setOnLongClickListener(this)
        binding.messageMedia.setOnClickListener(this)
        binding.messageMedia.setOnLongClickListener(this)
        // Attaching in init means the presenter is set up before the first bindMessage call
        // reaches messageBound.
        presenter.attach(this)
    }

    override fun bindMessage(messageData: MessageItemVO, isSelectable: Boolean, isSelected: Boolean) = with(binding) {
        val context = binding.root.context
        MessageBubbleUtils.displayTitle(
            context,
            messageData,
            messageTime,
            messageFrom
        )

        // The shape returned by displayBody is applied to the media view, so the thumbnail takes
        // the shape computed for this bubble.
        messageMedia.shapeAppearanceModel = MessageBubbleUtils.displayBody(
            context,
            messageData,
            isSelectable,
            isSelected,
            selectedIcon,
            root,
            contactImage,
            senderContactImage,
            messageBubble,
            messageBubbleContainer
        )
        MessageBubbleUtils.displayFooter(
            context,
            messageData,
            root,
            footer.messageState,
            footer.messageStateContainer,
            footer.messageErrorButton
        )

        // This runs after displayBody, so the bubble ends up transparent whatever background
        // displayBody gave it.
        messageBubble.setBackgroundColor(context.resources.getColor(android.R.color.transparent,
                context.theme))
        // The presenter is notified last, once every view of the row is filled.
        presenter.messageBound(messageData)
    }

    override fun onClick(v: View) {
        // The adapter position is resolved at click time, and the callback's Boolean result is
        // dropped here.
        MessageBubbleUtils.onClick(absoluteAdapterPosition) { clickCallback(it) }
    }

    override fun onLongClick(v: View): Boolean {
        return MessageBubbleUtils.onClick(absoluteAdapterPosition) { longClickCallback(it) }
    }

    override fun show(mediaItemType: MediaItemType, uri: Uri) {
        binding.loadingBar.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the media view's layout space while the loading bar
        // shows.
        binding.messageMedia.visibility = View.INVISIBLE
        Picasso.get().load(uri)
                .placeholder(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
                .transform(mPngTransparencyRemovalTransform)
                .into(binding.messageMedia ,object: Callback {
                    override fun onSuccess() {
                        binding.loadingBar.visibility = View.GONE
                        binding.messageMedia.visibility = View.VISIBLE
                        // The presenter hears about the thumbnail only on a successful load.
                        presenter.thumbnailShown()
                    }

                    // On failure the loading bar is still hidden and the media view shown, but the
                    // presenter is not notified.
                    override fun onError(e: Exception) {
                        binding.loadingBar.visibility = View.GONE
                        binding.messageMedia.visibility = View.VISIBLE
                    }

                })
    }

    override fun showPlaceholderPreview(mediaItemType: MediaItemType) {
        // Sets the image directly without going through Picasso.
        binding.messageMedia.setImageResource(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
    }

    override fun showDefaultPlaceholder() {
        binding.messageMedia.setImageResource(MultimediaViewsHelper.getDefaultMediaPlaceholder())
    }

    override fun setVideoButtonVisibility(isVisible: Boolean) {
        // GONE removes the play button from layout, not just from sight.
        binding.videoPlayButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
