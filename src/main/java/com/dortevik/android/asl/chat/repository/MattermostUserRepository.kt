package com.dortevik.android.asl.chat.repository

import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel
import com.dortevik.android.asl.chat.models.web.MattermostUserData

/**
 * The chat identity of the signed-in user and the user's drafts. Failures give null, empty or
 * false.
 */
interface MattermostUserRepository {

    suspend fun getUserData(ownerId: String, accountId: String): MattermostUserData?

    suspend fun getUserMMDrafts(ownerId: String, accountId: String): List<MessageDraftDomainModel>

    suspend fun createUserMMDraft(draft: MessageDraftDomainModel): Boolean

    suspend fun removeUserMMDraft(ownerId: String, channelId: String): Boolean
}
