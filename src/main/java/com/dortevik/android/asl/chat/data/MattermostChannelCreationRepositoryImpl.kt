/*
 * Creates a private Mattermost channel in the user's team, then adds the current user and each
 * listed member to it. The ChannelsApi service is built from the ApiClient on first use.
 * createChatChannel sends the create request, then calls addUserToChannel once per user with the
 * new channel id. A failed add is only logged and does not change the returned channel, but an
 * exception at any step makes the result null.
 */
package com.dortevik.android.asl.chat.data

import com.dortevik.android.asl.chat.data.models.NewChatChannelDomainModel
import com.dortevik.android.asl.chat.models.web.MattermostCurrentUserCredentials
import com.dortevik.android.asl.chat.repository.MattermostChannelCreationRepository
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.asl.main.mattermost.apis.ChannelsApi
import com.dortevik.asl.main.mattermost.infrastructure.ApiClient
import com.dortevik.asl.main.mattermost.models.MMChannel
import com.dortevik.asl.main.mattermost.models.MMInlineObject44
import com.dortevik.asl.main.mattermost.models.MMInlineObject53

class MattermostChannelCreationRepositoryImpl(apiClient: ApiClient): MattermostChannelCreationRepository {
    /**
     * The service is created on first access rather than when the repository is constructed.
     */
    private val channelApi: ChannelsApi by lazy {
        apiClient.createService(ChannelsApi::class.java)
    }

    override suspend fun createChatChannel(
        userCredentials: MattermostCurrentUserCredentials,
        newChatChannel: NewChatChannelDomainModel
    ): MMChannel? {

        // execute() runs each request synchronously on the calling thread. Any exception,
        // including one thrown by addUserToChannel, is caught below and gives null even if the
        // channel already exists.
        try {
            val response = channelApi.createChannel(
                MMInlineObject44(
                    team_id = userCredentials.teamId,
                    name = newChatChannel.mattermostName,    // unique channel name in the team
                    display_name = newChatChannel.displayName,  // channel name in GUI
                    type = "P") // P for private
            ).execute()

            if (!response.isSuccessful) {
                ASLog.e("Mattermost error ${response.errorBody()?.string()}")
                return null
            }
            val channel = response.body()
            val channelId = channel?.id

            // A body with a null id is logged and still returned as it is, without adding any
            // members.
            if(channel == null || channelId == null) {
                ASLog.w("Mattermost created channel $channel is invalid")
            } else {
                // The creator is added before the listed members, and a false result is only
                // logged.
                if (!addUserToChannel(channelId, userCredentials.userId)) {
                    ASLog.w("Could not add current user")
                }

                // Members are added one request at a time in list order, and a failed add does not
                // stop the rest.
                newChatChannel.members.forEach { userId ->
                    if (!addUserToChannel(channelId, userId)) {
                        ASLog.w("Could not add user $userId")
                    }
                }
            }
            return channel
        } catch (e: Exception) {
            ASLog.e("Mattermost exception when createChatChannel: ${e.message}")
        }
        return null
    }

    /**
     * Network or conversion errors from execute() propagate to the caller, where
     * createChatChannel's catch handles them.
     */
    @Throws(Exception::class)
    fun addUserToChannel(channelId: String, userId: String): Boolean {
        val response = channelApi.addChannelMember(
            channelId, MMInlineObject53(
                user_id = userId,
            )).execute()

        // The add counts as successful only when the body echoes the same channel and user ids. An
        // error response has no body, so it gives false.
        response.body()?.let {
            return channelId == it.channelId && userId == it.userId
        }

        return false
    }
}
