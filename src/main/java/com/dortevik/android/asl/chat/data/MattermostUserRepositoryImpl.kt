/*
 * Wraps a MattermostUserDataSource so that any exception it throws is logged and turned into a
 * fallback value: null, an empty list or false. getUserData fetches the users mapping first and
 * then the team id, and returns null if either call throws. It then finds the mapping entry whose
 * kazooUserId equals accountId to build the credentials. It returns those credentials together
 * with two interceptors and the full mapping. The three draft methods pass their arguments
 * straight to the data source.
 */
package com.dortevik.android.asl.chat.data

import com.dortevik.android.asl.chat.data.models.MattermostToKazooUserMappingApiModel
import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel
import com.dortevik.android.asl.chat.models.web.MattermostCurrentUserCredentials
import com.dortevik.android.asl.chat.models.web.MattermostUserData
import com.dortevik.android.asl.chat.repository.MattermostUserRepository
import com.dortevik.android.asl.managers.web.interceptors.ApiTokenInHeaderInterceptor
import com.dortevik.android.asl.managers.web.interceptors.UnauthorizedInterceptor
import com.dortevik.android.asl.utils.ASLog
import okhttp3.Interceptor

class MattermostUserRepositoryImpl : MattermostUserRepository {

    private val dataSource = MattermostUserDataSource()
    override suspend fun getUserData(ownerId: String, accountId: String): MattermostUserData? {

        // A failure here returns null before the team id is requested.
        val usersMapping: List<MattermostToKazooUserMappingApiModel> = try {
            dataSource.getUsersMapping(ownerId)
        } catch (e: Exception) {
            ASLog.e("Failed to get mattermost users mapping: ${e.message}")
            return null
        }

        val teamId = try {
            dataSource.getTeamId(ownerId)
        } catch (e: Exception) {
            ASLog.e("Failed to get mattermost team id: ${e.message}")
            return null
        }

        // If no entry matches accountId, or teamId is null, empty strings are used in their place.
        // Callers then get non-null data whose ids are blank.
        val currentUserMapping = usersMapping.firstOrNull { it.kazooUserId == accountId }
        val credentials = MattermostCurrentUserCredentials(
            currentUserMapping?.mattermostUserId ?: "",
            teamId ?: ""
        )

        // A new interceptor array is built on each call and is not shared between results.
        val interceptors = arrayOf<Interceptor>(ApiTokenInHeaderInterceptor(), UnauthorizedInterceptor())

        return MattermostUserData(credentials, interceptors, usersMapping)
    }

    override suspend fun getUserMMDrafts(
        ownerId: String,
        accountId: String
    ): List<MessageDraftDomainModel> {
        val drafts = try {
            dataSource.getMMDrafts(ownerId, accountId)
        } catch (e: Exception) {
            ASLog.e("Failed to get drafts: ${e.message}")
            return emptyList()
        }

        // A null result and a failed fetch both give an empty list, so callers cannot tell "no
        // drafts" from an error.
        return drafts ?: emptyList()
    }

    override suspend fun createUserMMDraft(
        draft: MessageDraftDomainModel
    ): Boolean {
        // False covers both a false result from the data source and a thrown exception.
        return try {
            dataSource.createMMDraft(draft)
        } catch (e: Exception) {
            ASLog.e("Failed to create the draft: ${e.message}")
            false
        }
    }

    override suspend fun removeUserMMDraft(
        ownerId: String,
        channelId: String
    ): Boolean {
        return try {
            dataSource.removeMMDraft(ownerId, channelId)
        } catch (e: Exception) {
            ASLog.e("Failed to remove the draft: ${e.message}")
            false
        }
    }
}
