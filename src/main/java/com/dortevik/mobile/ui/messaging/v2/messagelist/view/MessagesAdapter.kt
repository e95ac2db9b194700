/*
 * Maps each message to a bubble holder chosen by its messageType. A missing item or an unknown
 * type falls back to the base adapter's loading row. Image and video holders each get their own
 * new MessageItemPresenter, so preview state is kept per holder; file, emoji and text holders get
 * no presenter. Binding passes the selection mode and whether the item is checked in the
 * selection.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.view

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.databinding.LayoutMessageEmojiItemBinding
import com.dortevik.mobile.databinding.LayoutMessageFileItemBinding
import com.dortevik.mobile.databinding.LayoutMessageImageItemBinding
import com.dortevik.mobile.databinding.LayoutMessageTextItemBinding
import com.dortevik.mobile.databinding.LayoutMessageVideoItemBinding
import com.dortevik.mobile.ui.messaging.AbsMessagingAdapter
import com.dortevik.mobile.ui.messaging.LoadingRecyclerViewAdapter
import com.dortevik.mobile.ui.messaging.RecyclerViewSelection
import com.dortevik.mobile.ui.messaging.messages.IMessageItemView
import com.dortevik.mobile.ui.messaging.messages.MessageItemPresenter
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles.MessageEmojiViewHolder
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles.MessageFileViewHolder
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles.MessageImageViewHolder
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles.MessageTextViewHolder
import com.dortevik.mobile.ui.messaging.v2.messagelist.view.bubbles.MessageVideoViewHolder
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

/**
 * Messages of a thread, newest first. The row type is the item's messageType: text, image,
 * video, file or emoji. Taps on media go to [mediaItemActionListener], other taps to
 * [messageListActionListener], and long presses to [messageLongClickListener]; each gets the
 * adapter position.
 */
class MessagesAdapter(
    context: Context,
    onLoadMoreListener: LoadingRecyclerViewAdapter.OnLoadMoreListener,
    recyclerView: RecyclerView,
    private val messageListActionListener: (Int) -> Boolean,
    private val mediaItemActionListener: (Int) -> Boolean,
    private val messageLongClickListener: (Int) -> Boolean,
) : AbsMessagingAdapter<MessageItemVO>(context, onLoadMoreListener, recyclerView) {

    override fun getSelection(): RecyclerViewSelection<MessageItemVO> = MessagesSelection()

    /**
     * A null item, such as the loading slot, maps to VIEW_TYPE_LOADING. onCreateViewHolder has no
     * case for that type, so the base adapter creates it.
     */
    override fun getItemViewType(position: Int): Int =
        getItem(position)?.messageType ?: VIEW_TYPE_LOADING

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            // The presenter is created once per holder, not once per bind, so it stays with the
            // holder while the holder is recycled.
            VIEW_TYPE_IMAGE -> MessageImageViewHolder(
                LayoutMessageImageItemBinding.inflate(mLayoutInflater, parent, false),
                MessageItemPresenter(), mediaItemActionListener, messageLongClickListener
            )
            VIEW_TYPE_VIDEO -> MessageVideoViewHolder(
                LayoutMessageVideoItemBinding.inflate(mLayoutInflater, parent, false),
                MessageItemPresenter(), mediaItemActionListener, messageLongClickListener
            )
            // File rows send taps to the media listener but get no presenter.
            VIEW_TYPE_FILE -> MessageFileViewHolder(
                LayoutMessageFileItemBinding.inflate(mLayoutInflater, parent, false),
                mediaItemActionListener, messageLongClickListener
            )
            // Emoji and text rows send taps to the message listener instead of the media listener.
            VIEW_TYPE_EMOJI -> MessageEmojiViewHolder(
                LayoutMessageEmojiItemBinding.inflate(mLayoutInflater, parent, false),
                messageListActionListener, messageLongClickListener
            )
            VIEW_TYPE_TEXT -> MessageTextViewHolder(
                LayoutMessageTextItemBinding.inflate(mLayoutInflater, parent, false),
                messageListActionListener, messageLongClickListener
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }

    /**
     * A null item returns without binding. A holder that does not implement IMessageItemView, such
     * as the loading row, is also left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        (holder as? IMessageItemView)?.bindMessage(item, isSelectable, mSelection.isItemChecked(item))
    }

    /**
     * Items are matched for selection by msgId; a null model or a null msgId gives a null key.
     */
    private class MessagesSelection : RecyclerViewSelection<MessageItemVO>() {
        override fun getKey(model: MessageItemVO?): String? = model?.msgId
    }

    /**
     * A messageType with no matching constant here falls through to the base adapter's
     * onCreateViewHolder.
     */
    companion object {
        /** Values of MessageItemVO.messageType, as MessagingHelper.getItemViewType gives them. */
        const val VIEW_TYPE_TEXT = 0
        const val VIEW_TYPE_LOADING = LoadingRecyclerViewAdapter.VIEW_TYPE_LOADING
        const val VIEW_TYPE_IMAGE = 2
        const val VIEW_TYPE_VIDEO = 3
        const val VIEW_TYPE_FILE = 4
        const val VIEW_TYPE_EMOJI = 5
    }
}
