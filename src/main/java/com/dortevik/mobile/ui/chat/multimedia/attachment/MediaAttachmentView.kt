/*
 * Builds the composer's attachment preview in code as four children of a FrameLayout: the preview
 * image, a centred play mark and progress bar, and a cancel button in the top end corner. Picasso
 * loads thumbnails into the preview, and both show and hide drop a pending load so that a late
 * thumbnail can't cover the new content. Taps are passed to every registered listener.
 */
package com.dortevik.mobile.ui.chat.multimedia.attachment

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.chat.multimedia.MediaItemType
import com.dortevik.mobile.ui.chat.multimedia.MultimediaViewsHelper
import com.squareup.picasso.Picasso

/**
 * Preview of the attachment of the message being composed: the thumbnail or a placeholder, a
 * progress bar while it uploads, a play mark for videos and a button that removes it. Hidden
 * until something is shown.
 */
class MediaAttachmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IAttachmentView {

    /**
     * Being a set, it calls a listener added twice only once; calls follow the order in which
     * listeners were added.
     */
    private val listeners = LinkedHashSet<IAttachmentView.AttachmentListener>()

    private val preview = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        adjustViewBounds = true
        // Iterates over a copy, so a listener can remove itself during the callback.
        setOnClickListener { listeners.toList().forEach { it.onOpenAttachmentMedia() } }
        // setOnClickListener makes a view clickable, so this line must come after it. The preview
        // opens nothing until setAttachmentClickable(true).
        isClickable = false
    }

    private val playButton = ImageView(context).apply {
        setImageResource(R.drawable.ic_play)
        visibility = View.GONE
    }

    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
    }

    private val cancelButton = ImageButton(context).apply {
        setImageResource(R.drawable.ic_close)
        setBackgroundResource(android.R.color.transparent)
        setOnClickListener { listeners.toList().forEach { it.onCancelAttachmentMedia() } }
    }

    init {
        // Later children draw on top, so the cancel button lies above the preview, play mark and
        // progress bar.
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(playButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(cancelButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        visibility = View.GONE
    }

    override fun addListener(listener: IAttachmentView.AttachmentListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: IAttachmentView.AttachmentListener) {
        listeners.remove(listener)
    }

    override fun show(mediaItemType: MediaItemType) {
        // Drops any thumbnail load still pending, so it can't replace the placeholder set next.
        Picasso.get().cancelRequest(preview)
        preview.setImageResource(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
        // Both show methods hide the play mark. showMediaSpecificButtons must be called after show
        // to bring it back for a video.
        playButton.visibility = View.GONE
        visibility = View.VISIBLE
    }

    override fun show(mediaItemType: MediaItemType, thumbnailUri: Uri) {
        // Loading into the same ImageView cancels an earlier request for it, and the type's
        // placeholder stays until the thumbnail arrives.
        Picasso.get()
            .load(thumbnailUri)
            .placeholder(MultimediaViewsHelper.getMediaPlaceHolder(mediaItemType))
            .into(preview)
        playButton.visibility = View.GONE
        visibility = View.VISIBLE
    }

    override fun hide() {
        Picasso.get().cancelRequest(preview)
        // Also resets the progress bar and the play mark, so the next show starts without them.
        // Listeners and the clickable state are kept.
        progressBar.visibility = View.GONE
        playButton.visibility = View.GONE
        visibility = View.GONE
    }

    override fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun showMediaSpecificButtons(mediaItemType: MediaItemType) {
        playButton.visibility = if (mediaItemType == MediaItemType.MEDIA_TYPE_VIDEO) View.VISIBLE else View.GONE
    }

    override fun setAttachmentClickable(clickable: Boolean) {
        // Enabled follows clickable, so the preview's enabled state matches whether a tap opens
        // the media.
        preview.isClickable = clickable
        preview.isEnabled = clickable
    }
}
