package com.dortevik.mobile.ui.messaging.messages

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.dortevik.android.asl.managers.GetMediaCallback
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.multimedia.web.errors.WebError
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO

/**
 * Loads the preview of one message row. A file already on the device is shown as it is; other
 * media get their thumbnail from the messaging manager. A result that arrives after the row was
 * bound to another message is dropped.
 */
class MessageItemPresenter : IMessageItemPresenter {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var view: IMessageMediaItemView? = null
    private var boundMediaId: String? = null
    private var mediaItemType: MediaItemType? = null

    override fun attach(view: IMessageMediaItemView) {
        this.view = view
    }

    override fun messageBound(messageData: MessageItemVO) {
        val view = view ?: return
        val media = messageData.mediaData
        if (media == null) {
            boundMediaId = null
            mediaItemType = null
            view.setVideoButtonVisibility(false)
            return
        }
        // Rebinding the same media keeps the preview already shown.
        if (media.id == boundMediaId) return

        val type = MediaItemType.getMediaItemType(media.mimeType)
        boundMediaId = media.id
        mediaItemType = type
        view.setVideoButtonVisibility(false)

        val fileUri = media.fileUri
        if (!fileUri.isNullOrEmpty() && isLocalUri(fileUri)) {
            view.show(type, Uri.parse(fileUri))
            return
        }

        view.showDefaultPlaceholder()
        val mediaId = media.id
        messagingManager.getMediaThumbnail(mediaId, object : GetMediaCallback {
            override fun onMediaReady(readyMediaId: String?, mediaUri: Uri?) {
                mainHandler.post {
                    if (mediaId != boundMediaId) return@post
                    if (mediaUri != null) {
                        this@MessageItemPresenter.view?.show(type, mediaUri)
                    } else {
                        this@MessageItemPresenter.view?.showPlaceholderPreview(type)
                    }
                }
            }

            override fun onMediaError(failedMediaId: String?, error: WebError?) {
                mainHandler.post {
                    if (mediaId == boundMediaId) {
                        this@MessageItemPresenter.view?.showPlaceholderPreview(type)
                    }
                }
            }
        })
    }

    /**
     * The play button is shown over a video once its preview is on screen.
     */
    override fun thumbnailShown() {
        view?.setVideoButtonVisibility(mediaItemType == MediaItemType.MEDIA_TYPE_VIDEO)
    }

    private val messagingManager: IMessagingManager
        get() = ServiceManager.getInstance().getManager("messaging_manager") as IMessagingManager

    private fun isLocalUri(uri: String): Boolean =
        uri.startsWith("file:") || uri.startsWith("content:")
}
