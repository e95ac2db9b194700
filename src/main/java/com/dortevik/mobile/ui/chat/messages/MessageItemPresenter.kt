/*
 * Puts a chat message row into a text-only state or a media-thumbnail state, depending on whether
 * the bound message has a media id. For a new media id, messageBound clears the old state, shows a
 * placeholder and launches a thumbnail fetch in the supplied scope. The fetch's result is applied
 * only if that id is still bound. mBoundMediaId and mMediaItemType are shared between binding and
 * that coroutine, and thumbnailShown reads the type. attach must run before any other call because
 * mView is lateinit.
 */
package com.dortevik.mobile.ui.chat.messages

import com.dortevik.android.asl.chat.models.ChatMediaRemoteDomainModel
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.mobile.ui.chat.multimedia.MediaItemType
import com.dortevik.mobile.ui.chat.multimedia.MultimediaHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MessageItemPresenter(private val coroutineScope: CoroutineScope) : IMessageItemPresenter {

    private lateinit var mView: IMessageItemView
    internal var mBoundMediaId: String? = null
    internal var mMediaItemType: MediaItemType? = null

    override fun attach(view: IMessageItemView) {
        mView = view
    }

    override fun messageBound(message: ChatMessageDomainModel) {
        val mediaId = message.mediaId
        if (!mediaId.isNullOrEmpty()) {
            // Rebinding the same id does nothing, so the current thumbnail and type are kept
            // without another fetch.
            if (mediaId != mBoundMediaId) {
                releaseMediaData()
                mBoundMediaId = mediaId
                onNewMediaBound(mediaId)
            }
        } else {
            releaseMediaData()
            onTextMessageBound()
        }
    }

    override fun thumbnailShown() {
        // The button stays hidden until a successful fetch has set the type.
        mView.setVideoButtonVisibility(mMediaItemType == MediaItemType.MEDIA_TYPE_VIDEO)
    }

    private fun onNewMediaBound(mediaId: String) {
        mView.showDefaultPlaceholder()
        mView.setVideoButtonVisibility(false)

        // The lambda captures this call's mediaId so it can be compared with whatever is bound
        // when the fetch returns.
        coroutineScope.launch {
            val result = (ServiceManager.getInstance()
                .getManagerV2("mattermost_chat") as IChatManager).getThumbnail(mediaId)
            // Ignore the result if another media item was bound in the meantime
            if (mediaId != mBoundMediaId) return@launch

            when (result) {
                is Result.Success<*> -> {
                    val mediaData = result.data as ChatMediaRemoteDomainModel?
                    val uri = mediaData?.mediaFileUri
                    // With no data, an empty mimetype is passed instead.
                    mMediaItemType = MultimediaHelper.getMediaItemType(mediaData?.mimetype ?: "")
                    if (uri == null) mView.showPlaceholderPreview(mMediaItemType)
                    else mView.show(mMediaItemType, uri)
                }
                is Result.Failure -> releaseMediaData()
                else -> releaseMediaData()
            }
        }
    }

    private fun onTextMessageBound() {
        mView.setVideoButtonVisibility(false)
    }

    /**
     * Clearing the id drops any pending result and lets a later bind of the same id fetch again.
     */
    internal fun releaseMediaData() {
        mBoundMediaId = null
        mMediaItemType = null
    }

    companion object {
        private const val LOG_TAG = "MessageItemPresenter: "
    }
}
