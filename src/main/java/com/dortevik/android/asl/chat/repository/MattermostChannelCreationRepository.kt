package com.dortevik.android.asl.chat.repository

import com.dortevik.android.asl.chat.data.models.NewChatChannelDomainModel
import com.dortevik.android.asl.chat.models.web.MattermostCurrentUserCredentials
import com.dortevik.asl.main.mattermost.models.MMChannel

interface MattermostChannelCreationRepository {

    /**
     * Creates a private channel and adds the creator and the members; null when it can't be made.
     */
    suspend fun createChatChannel(
        userCredentials: MattermostCurrentUserCredentials,
        newChatChannel: NewChatChannelDomainModel
    ): MMChannel?
}
