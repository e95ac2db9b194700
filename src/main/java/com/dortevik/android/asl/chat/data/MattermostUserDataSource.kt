/*
 * Wraps a Retrofit MattermostUserApi built once per instance from ApiServiceDI's chat URL and
 * interceptors. It offers team lookup, the Mattermost-to-Kazoo user id mapping, and reading,
 * creating and removing message drafts. Each suspend method reduces its response to a plain value:
 * a list, an id or a Boolean.
 */
package com.dortevik.android.asl.chat.data

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.chat.data.models.MattermostToKazooUserMappingApiModel
import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel
import com.dortevik.android.asl.managers.web.WebAPIHelper

class MattermostUserDataSource {

    private val di = ApiServiceDI()
    /**
     * The Retrofit service is built eagerly when this data source is constructed.
     */
    private val apiService = WebAPIHelper.instance
        .getRetrofit(di.chatUrl, di.interceptors.toTypedArray())
        .create(MattermostUserApi::class.java)

    suspend fun getTeamId(accountId: String): String {
        val teams = apiService.getUserTeams()
        // The team whose name equals the account id is chosen. first throws NoSuchElementException
        // if none matches.
        return teams.first { it.name == accountId }.id
    }

    // Mapping between Mattermost and Kazoo user ids
    suspend fun getUsersMapping(accountId: String): List<MattermostToKazooUserMappingApiModel> {
        // A missing mapping list becomes an empty list.
        return apiService.getUsersMapping(accountId).userMappings.orEmpty()
    }

    suspend fun getMMDrafts(userId: String, teamId: String): List<MessageDraftDomainModel>? {
        val response = apiService.getDrafts(userId, teamId)

        // Null means an HTTP error response.
        return if (response.isSuccessful) {
            response.body()
        } else {
            null
        }
    }

    suspend fun removeMMDraft(userId: String, channelId: String): Boolean {
        // Success depends only on the response having a non-null status, whatever its value.
        return apiService
            .removeDraft(
                user_id = userId,
                channel_id = channelId
            )
            .status != null
    }


    suspend fun createMMDraft(draft: MessageDraftDomainModel): Boolean {
        // The draft counts as created when the response carries a non-empty channelId.
        return !apiService.createDraft(draft).channelId.isNullOrEmpty()
    }
}
