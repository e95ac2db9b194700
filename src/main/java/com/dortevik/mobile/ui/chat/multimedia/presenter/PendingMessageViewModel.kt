package com.dortevik.mobile.ui.chat.multimedia.presenter

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.chat.repository.IChatManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.multimedia.MultimediaSupportMimetypes
import com.dortevik.mobile.ui.chat.multimedia.MediaItemType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The chat message being composed: its text and its attachment, which is uploaded as soon as it
 * is picked. Scoped to the activity, so it outlives the fragment's view.
 */
class PendingMessageViewModel : ViewModel() {

    /**
     * What the composer shows. Sending is possible when there is text or an attachment and every
     * attachment has finished uploading.
     */
    data class PendingMessageData(
        val text: String = "",
        val attachments: List<ComposerMediaData> = emptyList()
    ) {
        val isSendMessagePossible: Boolean
            get() = (text.isNotBlank() || attachments.isNotEmpty()) &&
                attachments.all { it.state == ComposerMediaData.MediaState.UPLOADED }
    }

    /**
     * A new file for the camera app to record into; [uri] is null when it could not be created.
     */
    class NewMediaFileData(val uri: Uri?, val mimetype: MediaItemType)

    private val chatManager: IChatManager
        get() = ServiceManager.getInstance().getManagerV2("mattermost_chat") as IChatManager

    private val pendingMessageState = MutableStateFlow(PendingMessageData())
    val pendingMessageStateFlow: StateFlow<PendingMessageData> = pendingMessageState.asStateFlow()

    /**
     * The file handed to the camera app, picked up when the capture comes back.
     */
    private var newMediaFileUri: Uri? = null

    fun messageTextChanged(text: CharSequence) {
        val newText = text.toString()
        pendingMessageState.update { if (it.text == newText) it else it.copy(text = newText) }
    }

    /**
     * Drops the attachment, whatever state its upload is in.
     */
    fun mediaCancelled() {
        pendingMessageState.update { it.copy(attachments = emptyList()) }
    }

    /**
     * Sends the text with the uploaded attachments to the channel. On success the composer is
     * cleared and the sent messages are returned.
     */
    suspend fun messageComposed(channelId: String): Result<List<ChatMessageDomainModel>> {
        val data = pendingMessageState.value
        val mediaIds = data.attachments
            .filter { it.state == ComposerMediaData.MediaState.UPLOADED }
            .map { it.id }
        val result = chatManager.sendMessage(channelId, data.text.takeIf { it.isNotBlank() }, mediaIds)
        if (result is Result.Success) {
            pendingMessageState.value = PendingMessageData()
        }
        return result
    }

    /**
     * Creates the file for a new photo (JPEG) or video (MP4) in the chat media folder.
     */
    suspend fun createNewMediaFile(mediaType: MediaItemType): NewMediaFileData {
        val mimetype = if (mediaType == MediaItemType.MEDIA_TYPE_IMAGE) {
            MultimediaSupportMimetypes.Image.JPEG
        } else {
            MultimediaSupportMimetypes.Video.MP4
        }
        val uri = chatManager.createNewMediaFile(mimetype)
        newMediaFileUri = uri
        return NewMediaFileData(uri, mediaType)
    }

    /**
     * Uploads the picked file to the channel and shows it as the attachment meanwhile. It
     * replaces any earlier attachment.
     */
    fun onMediaFileSelected(uri: Uri, channelId: String) {
        val localId = uri.toString()
        pendingMessageState.update {
            it.copy(attachments = listOf(ComposerMediaData(localId, ComposerMediaData.MediaState.STARTED, "", uri)))
        }
        viewModelScope.launch {
            val result = chatManager.uploadMedia(channelId, uri)
            // The attachment may have been cancelled or replaced while uploading.
            if (pendingMessageState.value.attachments.none { it.id == localId }) return@launch
            val attachment = when (result) {
                is Result.Success -> result.data?.let {
                    ComposerMediaData(it.mediaId, ComposerMediaData.MediaState.UPLOADED, it.mimetype.orEmpty(), it.localUri)
                }
                is Result.Failure -> null
            } ?: ComposerMediaData(localId, ComposerMediaData.MediaState.UPLOAD_ERROR, "", uri)
            pendingMessageState.update { state ->
                state.copy(attachments = state.attachments.map { if (it.id == localId) attachment else it })
            }
        }
    }

    /**
     * The camera app has recorded into the file made by [createNewMediaFile]; it is attached
     * like a picked file.
     */
    fun newMediaFileCaptured(channelId: String) {
        val uri = newMediaFileUri ?: return
        newMediaFileUri = null
        onMediaFileSelected(uri, channelId)
    }
}
