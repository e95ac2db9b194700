/*
 * Shows the attachments being prepared for a message as a RecyclerView list, with one row per
 * AttachmentVO keyed by mediaId. Callers add, update, remove and clear entries through the public
 * methods, which change the shared list in place and then notify RecyclerView. Each bind works out
 * one of three row states from isReady and error: pending, ready or failed. The state decides
 * which controls are visible, which of them are clickable and what gets loaded with Picasso. The
 * cancel and open clicks go back to the AttachmentListener with the row's mediaId.
 */
package com.dortevik.mobile.ui.messaging.multimedia.attachment

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Outline
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.ItemMessageAttachmentBinding
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.multimedia.MultimediaViewsHelper
import com.squareup.picasso.Picasso

/**
 * The context supplies every colour and string the rows use, while each row's click handlers call
 * the listener.
 */
class AttachmentAdapter(
    private val context: Context,
    private val listener: AttachmentListener
) : RecyclerView.Adapter<AttachmentAdapter.ItemMessageAttachmentViewHolder>() {

    /**
     * This list is the adapter's only state, kept in insertion order; each update method assumes
     * mediaId is unique and acts on the first match only.
     */
    private var attachmentList: MutableList<AttachmentVO> = mutableListOf()

    fun clear() {
        attachmentList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return attachmentList.size
    }

    /**
     * Setting the error also clears isReady, so the row switches to the failed layout even if the
     * media had already loaded; an unknown mediaId is ignored.
     */
    fun updateErrorState(
        mediaId: String,
        error: AttachmentError,
        errorText: String
    ) {
        loop@ for (i in 0 until attachmentList.size) {
            val vo = attachmentList[i]
            if (vo.mediaId == mediaId) {
                vo.error = error
                vo.errorText = errorText
                vo.isReady = false
                // The payload has no effect on its own, since only the two-argument
                // onBindViewHolder is overridden, which RecyclerView's default payload overload
                // calls, so the whole row is rebound.
                notifyItemChanged(i, vo)
                break@loop
            }
        }
    }

    /**
     * The uri and type change, but isReady does not, so a pending row keeps its progress bar until
     * updateIsReady(mediaId, true) shows the thumbnail.
     */
    fun updateUri(mediaId: String, uri: Uri, mediaItemType: MediaItemType) {
        loop@ for (i in 0 until attachmentList.size) {
            val vo = attachmentList[i]
            if (vo.mediaId == mediaId) {
                vo.uri = uri
                vo.mediaItemType = mediaItemType
                notifyItemChanged(i, vo)
                break@loop
            }
        }
    }

    fun updateMediaItemType(mediaId: String, mediaItemType: MediaItemType) {
        loop@ for (i in 0 until attachmentList.size) {
            val vo = attachmentList[i]
            if (vo.mediaId == mediaId) {
                vo.mediaItemType = mediaItemType
                notifyItemChanged(i, vo)
                break@loop
            }
        }
    }

    fun updateIsReady(mediaId: String, isReady: Boolean) {
        loop@ for (i in 0 until attachmentList.size) {
            val vo = attachmentList[i]
            if (vo.mediaId == mediaId) {
                vo.isReady = isReady
                notifyItemChanged(i, vo)
                break@loop
            }
        }
    }

    /**
     * Re-keys the entry; from then on every lookup must use newMediaId. Click lambdas read
     * itemVO.mediaId when clicked, so they report the new id as well.
     */
    fun updateMediaId(oldMediaId: String, newMediaId: String) {
        loop@ for (i in 0 until attachmentList.size) {
            val vo = attachmentList[i]
            if (vo.mediaId == oldMediaId) {
                vo.mediaId = newMediaId
                notifyItemChanged(i, vo)
                break@loop
            }
        }
    }

    /**
     * Works as an upsert: an existing mediaId gets every field except mediaId copied from item and
     * is refreshed in place, and otherwise item is appended and the whole list is refreshed.
     */
    fun addItem(item: AttachmentVO) {
        loop@ for (i in 0 until attachmentList.size) {
            val vo = attachmentList[i]
            if (vo.mediaId == item.mediaId) {
                vo.mediaItemType = item.mediaItemType
                vo.isReady = item.isReady
                vo.uri = item.uri
                vo.error = item.error
                vo.errorText = item.errorText
                notifyItemChanged(i, vo)
                return
            }
        }
        attachmentList.add(item)
        notifyDataSetChanged()
    }

    fun removeItem(mediaId: String) {
        // Removes every entry with this mediaId, not just the first, and skips the refresh when
        // nothing matched.
        if (attachmentList.removeAll { it.mediaId == mediaId }) {
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMessageAttachmentViewHolder {
        val binding =
            ItemMessageAttachmentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ItemMessageAttachmentViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ItemMessageAttachmentViewHolder, position: Int) {
        holder.bind(attachmentList[position])
    }

    inner class ItemMessageAttachmentViewHolder(val binding: ItemMessageAttachmentBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(itemVO: AttachmentVO) {
            // Example of the three states: not ready with NO_ERROR shows only the progress bar;
            // ready shows the thumbnail and remove button; any other error shows the header,
            // description, file icon and remove button, whatever isReady is.
            val isNoError = itemVO.error == AttachmentError.NO_ERROR
            val onCancelAttachMediaButtonClick = View.OnClickListener {
                listener.onCancelAttachmentMedia(itemVO.mediaId)
            }
            val onOpenAttachMediaClick = View.OnClickListener {
                listener.onOpenAttachmentMedia(itemVO.mediaId, itemVO.error)
            }
            val mediaType: MediaItemType = itemVO.mediaItemType
            val uri: Uri = itemVO.uri
            with(binding) {
                with(progressBar) {
                    // The progress bar is shown only for a pending row, and tapping it cancels the
                    // attachment.
                    visibility = if (itemVO.isReady || !isNoError) GONE else VISIBLE
                    setOnClickListener(
                        if (visibility == VISIBLE)
                            onCancelAttachMediaButtonClick
                        else
                            null
                    )
                    // Without a uri the bar sits on a transparent background (colour 0) with a
                    // surface_5 control; with a uri it gets a surface_5 background and a white
                    // control.
                    if (binding.progressBar.visibility == VISIBLE) {
                        if (uri == Uri.EMPTY) {
                            setBackgroundColor(0)
                            setControlColor(this@AttachmentAdapter.context.getColor(R.color.surface_5))
                        } else {
                            setBackgroundColor(this@AttachmentAdapter.context.getColor(R.color.surface_5))
                            setControlColor(this@AttachmentAdapter.context.getColor(R.color.white))
                        }
                    }
                }
                with(descriptionText) {
                    visibility = if (isNoError) GONE else VISIBLE
                }
                with(mimetypeHeader) {
                    visibility = if (isNoError) GONE else VISIBLE
                }
                // Texts are set only in the failed state, so a recycled holder can keep stale text
                // in its hidden views.
                if (descriptionText.visibility == VISIBLE) {
                    descriptionText.text = itemVO.errorText
                    mimetypeHeader.text = getMimetypeHeader(mediaType)
                }
                // The tint marks failed rows. The background opens the media while the row is not
                // ready, passing along the error. Once the row is ready, the thumbnail takes over
                // that click.
                with(background) {
                    setBackgroundTintList(
                        ColorStateList.valueOf(
                            this@AttachmentAdapter.context.resources.getColor(
                                if (isNoError)
                                    R.color.surface_1
                                else
                                    R.color.error_message_item_background,
                                this@AttachmentAdapter.context.theme
                            )
                        )
                    )
                    setOnClickListener(
                        if (itemVO.isReady)
                            null
                        else
                            onOpenAttachMediaClick
                    )
                }
                // The thumbnail is loaded with no placeholder, so nothing appears until Picasso
                // delivers the image.
                with(thumbnail) {
                    visibility = if (itemVO.isReady) VISIBLE else GONE
                    if (visibility == VISIBLE) {
                        addRoundFrame(this)
                        Picasso
                            .get()
                            .load(uri)
                            .noPlaceholder()
                            .into(binding.thumbnail)
                    }
                    setOnClickListener(
                        if (visibility == VISIBLE)
                            onOpenAttachMediaClick
                        else
                            null
                    )
                }
                // This runs after the thumbnail block and depends on its visibility, so the play
                // overlay appears only on ready videos; moving it earlier would read a stale
                // value.
                with(videoPlayButton) {
                    visibility = if (thumbnail.visibility == VISIBLE &&
                        mediaType == MediaItemType.MEDIA_TYPE_VIDEO) VISIBLE else GONE
                }
                // In the failed state the icon tries the uri and shows a placeholder for the media
                // type while loading.
                with(fileIcon) {
                    visibility = if (isNoError) GONE else VISIBLE
                    if (visibility == VISIBLE) {
                        addRoundFrame(this)
                        Picasso
                            .get()
                            .load(uri)
                            .placeholder(MultimediaViewsHelper.getMediaPlaceHolder(mediaType))
                            .into(binding.fileIcon)
                    }
                }
                // This is exactly the inverse of the progress bar rule, so each row shows one of
                // the two cancel controls and never both.
                with(remove) {
                    visibility = if (itemVO.isReady || !isNoError) VISIBLE else GONE
                    setOnClickListener(
                        if (visibility == VISIBLE)
                            onCancelAttachMediaButtonClick
                        else
                            null
                    )
                }
            }
        }

        /**
         * GIF is grouped with images, and any type not listed falls back to the generic data file
         * label.
         */
        private fun getMimetypeHeader(mediaItemType: MediaItemType): String {
            return when (mediaItemType) {
                MediaItemType.MEDIA_TYPE_VIDEO -> context.getString(R.string.VideoFile)
                MediaItemType.MEDIA_TYPE_AUDIO -> context.getString(R.string.AudioFile)
                MediaItemType.MEDIA_TYPE_IMAGE, MediaItemType.MEDIA_TYPE_GIF -> context.getString(R.string.ImageFile)
                MediaItemType.MEDIA_TYPE_PDF -> context.getString(R.string.PDFDocument)
                else -> context.getString(R.string.DataFile)
            }
        }

        /**
         * The corner radius is 8 dp converted to pixels, for example 8 × 3.0 density = 24 px. The
         * outline takes the view's size at the moment it is computed, so it follows later size
         * changes. A new provider is attached on every bind.
         */
        private fun addRoundFrame(picture: ImageView) {
            with(picture) {
                // Clips the picture to a rounded rectangle
                outlineProvider = object : ViewOutlineProvider() {
                    override fun getOutline(view: View, outline: Outline) {
                        outline.setRoundRect(
                            0,
                            0,
                            view.width,
                            view.height,
                            8 * view.resources.displayMetrics.density
                        )
                    }
                }
                // Without this flag the outline would only shape shadows, and the image would not
                // be clipped to the rounded corners.
                clipToOutline = true
            }
        }
    }
}
