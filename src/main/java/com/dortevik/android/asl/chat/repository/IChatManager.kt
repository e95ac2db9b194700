/*
 * Declares the chat operations the rest of the app calls, independent of which implementation is
 * active. Suspending calls return their outcome directly, mostly wrapped in Result so failures
 * come back as values rather than exceptions. Non-suspending request methods return nothing, so
 * their effects must reach callers some other way than a return value. The available channels are
 * the state and event flows and the user status listener. Nullable returns mark cases that may
 * yield no value, as EmptyChatManager shows by returning null for all of them.
 */
package com.dortevik.android.asl.chat.repository

import android.net.Uri

import com.dortevik.android.asl.chat.models.ChannelCreatedResultDomainModel
import com.dortevik.android.asl.chat.models.ChatChannelDetailsDomainModel
import com.dortevik.android.asl.chat.models.ChatEventType
import com.dortevik.android.asl.chat.models.ChatMediaRemoteDomainModel
import com.dortevik.android.asl.chat.models.ChatMessageDetailsDomain
import com.dortevik.android.asl.chat.models.ChatMessageDomainModel
import com.dortevik.android.asl.chat.models.ChatStateDomainModel
import com.dortevik.android.asl.chat.models.ChatUploadResultDataModel
import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.chat.models.MattermostToKazooUserMappingDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.ChatChannelNotificationInfo
import com.dortevik.android.asl.push.models.ChatNotificationPushModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface IChatManager {
    suspend fun init()
    suspend fun isChatAvailable(): Boolean
    suspend fun getUnreadCount(): Long
    /**
     * The result is nullable, so callers must handle a user id that maps to no channel.
     */
    fun findChannelId(userId: String): String?
    fun findChatUserId(userId: String): String?
    fun requestChannels(isForceUpdate: Boolean)
    fun requestChannelUpdate(channelIdToUpdate: String)
    suspend fun createNewChannel(title: String, contactIds: List<String>): Result<ChannelCreatedResultDomainModel>
    suspend fun deleteChannels(channelIds: List<String>): Result<Unit>
    suspend fun markChannelsAsRead(channelIds: List<String>): Result<Unit>
    suspend fun getMessagesForChannel(channelId: String): Result<List<ChatMessageDomainModel>>
    suspend fun getNextMessagesForChannel(channelId: String, beforePostId: String): Result<List<ChatMessageDomainModel>>
    suspend fun uploadMedia(channelId: String, uri: Uri): Result<ChatUploadResultDataModel>
    suspend fun getThumbnail(mediaId: String): Result<ChatMediaRemoteDomainModel>
    suspend fun getFullMedia(mediaId: String): Result<ChatMediaRemoteDomainModel>
    /**
     * Text is nullable and media ids come as a list, so a send may pass no text. The success value
     * is a list of messages, not a single one.
     */
    suspend fun sendMessage(channelId: String, text: String?, mediaIds: List<String>): Result<List<ChatMessageDomainModel>>
    suspend fun deleteMessages(messages: List<ChatMessageDomainModel>): Result<Unit>
    suspend fun getMessageDetails(message: ChatMessageDomainModel): Result<ChatMessageDetailsDomain>
    /**
     * The Result wraps a nullable value, so a successful lookup with no details is distinct from a
     * Failure.
     */
    suspend fun getChannelDetails(channelId: String): Result<ChatChannelDetailsDomainModel?>
    suspend fun getContacts(): Result<List<ChatUserDomainModel>>
    suspend fun processChatPush(pushModel: ChatNotificationPushModel): ChatChannelNotificationInfo?
    fun getStateFlow(): StateFlow<ChatStateDomainModel>
    /**
     * A plain Flow promises no current value, so a collector may wait until an event arrives.
     */
    fun getEventFlow(): Flow<ChatEventType>
    fun getContentUriFromFileUri(fileUri: Uri): Uri?

    /**
     * Starts status request for users.
     */
    fun requestUserStatus()

    /**
     * Receives status as a map from String to String. It is registered through
     * setUserStatusListener and paired with requestUserStatus.
     */
    interface UserStatusListener {
        fun onUserStatus(status: Map<String, String>)
    }

    /**
     * The parameter is nullable, so the signature accepts null.
     */
    fun setUserStatusListener(listener: UserStatusListener?)

    fun getMattermostUserMappings(): List<MattermostToKazooUserMappingDomainModel>

    fun retrieveDraft(channelId: String): String?

    fun saveDraft(channelId: String, message: String)

    /**
     * Both the mime type and the returned Uri may be null, so callers must handle a file that was
     * not created.
     */
    suspend fun createNewMediaFile(mimetype: String?): Uri?

    fun getMediaDirectoryPath(): String?
}
