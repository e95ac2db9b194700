/*
 * Implements the chat manager contract as a feature that is switched off, so callers can hold an
 * IChatManager whether or not chat exists. Every Result-returning call fails with
 * UnavailableFeatureError, and lookups return null. Requests and setters do nothing and keep no
 * state. The state flow stays fixed at Unavailable, and nothing is ever emitted on the event flow.
 * Callers can therefore check isChatAvailable, or read the state flow, before attempting any chat
 * action.
 */
package com.dortevik.android.asl.chat.repository

import android.net.Uri

import com.dortevik.android.asl.chat.models.ChannelCreatedResultDomainModel
import com.dortevik.android.asl.chat.models.ChannelEventType
import com.dortevik.android.asl.chat.models.ChatChannelDetailsDomainModel
import com.dortevik.android.asl.chat.models.ChatMediaRemoteDomainModel
import com.dortevik.android.asl.chat.models.ChatMessageDetailsDomain
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.chat.models.ChatStateDomainModel
import com.dortevik.android.asl.chat.models.ChatUploadResultDataModel
import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.chat.models.MattermostToKazooUserMappingDomainModel
import com.dortevik.android.asl.errorhandling.domain.Error as AslError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ChatChannelNotificationInfo
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.push.models.ChatNotificationPushModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class EmptyChatManager : IManager, IChatManager {
    /**
     * Exposed only as a read-only StateFlow, and this class never writes to it, so collectors
     * always see Unavailable.
     */
    private val stateFlow: StateFlow<ChatStateDomainModel> = MutableStateFlow<ChatStateDomainModel>(ChatStateDomainModel.Unavailable)
    /**
     * This class never emits to the shared flow, so collectors suspend without receiving any
     * event.
     */
    private val eventFlow: Flow<ChannelEventType> = MutableSharedFlow<ChannelEventType>()

    override suspend fun init() {}

    /**
     * Always false, so callers that check availability first never reach the failing calls below.
     */
    override suspend fun isChatAvailable() = false

    /**
     * Reports no unread messages rather than failing, so badge counts show zero.
     */
    override suspend fun getUnreadCount() = 0L

    override fun findChannelId(userId: String): String? = null

    override fun findChatUserId(userId: String): String? = null

    /**
     * Like every other Result-returning method here, it returns Failure at once, without touching
     * the arguments or doing any I/O.
     */
    override suspend fun createNewChannel(
        title: String,
        contactIds: List<String>
    ): Result<ChannelCreatedResultDomainModel> = Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun deleteChannels(channelIds: List<String>): Result<Unit> =
        Result.Failure(
            AslError.UnavailableFeatureError
        )

    override suspend fun markChannelsAsRead(channelIds: List<String>): Result<Unit> =
        Result.Failure(
            AslError.UnavailableFeatureError
        )

    override suspend fun getMessagesForChannel(channelId: String): Result<List<ChatMessageDomainModel>> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun getNextMessagesForChannel(
        channelId: String,
        beforePostId: String
    ): Result<List<ChatMessageDomainModel>> = Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun uploadMedia(
        channelId: String,
        uri: Uri
    ): Result<ChatUploadResultDataModel> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun getThumbnail(mediaId: String): Result<ChatMediaRemoteDomainModel> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun getFullMedia(mediaId: String): Result<ChatMediaRemoteDomainModel> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun sendMessage(
        channelId: String,
        text: String?,
        mediaIds: List<String>
    ): Result<List<ChatMessageDomainModel>> = Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun deleteMessages(messages: List<ChatMessageDomainModel>): Result<Unit> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun getMessageDetails(message: ChatMessageDomainModel): Result<ChatMessageDetailsDomain> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun getChannelDetails(channelId: String): Result<ChatChannelDetailsDomainModel?> =
        Result.Failure(AslError.UnavailableFeatureError)

    override suspend fun getContacts(): Result<List<ChatUserDomainModel>> =
        Result.Failure(AslError.UnavailableFeatureError)

    /**
     * A null result means no notification information is produced for an incoming push.
     */
    override suspend fun processChatPush(pushModel: ChatNotificationPushModel): ChatChannelNotificationInfo? =
        null

    override fun getStateFlow(): StateFlow<ChatStateDomainModel> = stateFlow

    override fun getEventFlow(): Flow<ChannelEventType> = eventFlow

    override fun getContentUriFromFileUri(fileUri: Uri): Uri? = null

    override fun requestUserStatus() {}

    /**
     * The listener is not stored, so it is never called.
     */
    override fun setUserStatusListener(listener: IChatManager.UserStatusListener?) {}

    /**
     * Returns a new empty list on each call, so callers may change it without affecting later
     * calls.
     */
    override fun getMattermostUserMappings(): List<MattermostToKazooUserMappingDomainModel> = ArrayList()

    /**
     * Does nothing and emits nothing, so callers waiting for a channel update through the flows
     * get no response.
     */
    override fun requestChannels(isForceUpdate: Boolean) {}

    override fun requestChannelUpdate(channelIdToUpdate: String) { }

    /**
     * Returns null even after saveDraft, because saveDraft discards the message.
     */
    override fun retrieveDraft(channelId: String): String? = null

    override fun saveDraft(channelId: String, message: String) { }

    override suspend fun createNewMediaFile(mimetype: String?): Uri? = null

    /**
     * Returns a non-null String, which is narrower than the nullable return the interface
     * declares.
     */
    override fun getMediaDirectoryPath(): String = ""

    /**
     * There is nothing to release, because no work is started and no listeners are kept.
     */
    override fun onCleared() {}
}
