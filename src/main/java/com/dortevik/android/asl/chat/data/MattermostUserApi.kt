/*
 * Retrofit interface to the chat server's v4 REST paths; every call suspends. All calls except
 * getDrafts return the decoded body directly, so Retrofit reports an HTTP error status by
 * throwing. getDrafts returns the Response wrapper, so its caller checks the status and body
 * itself. Drafts are read per user and team, removed per user and channel, and created by sending
 * the whole draft as the body.
 */
package com.dortevik.android.asl.chat.data

import com.dortevik.android.asl.chat.data.models.MattermostStatusApiModel
import com.dortevik.android.asl.chat.data.models.MattermostTeamApiModel
import com.dortevik.android.asl.chat.data.models.MattermostUsersMappingApiModel
import com.dortevik.android.asl.chat.data.models.MessageDraftDomainModel
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Chat-server endpoints outside the generated client: the teams of the user, the mapping of
 * phone-system users to chat users, and message drafts.
 */
interface MattermostUserApi {

    @GET("api/v4/users/me/teams")
    suspend fun getUserTeams(): List<MattermostTeamApiModel>

    @GET("api/v4/users/mapping/{id}")
    suspend fun getUsersMapping(@Path("id") id: String): MattermostUsersMappingApiModel

    @GET("api/v4/users/{user_id}/teams/{team_id}/drafts")
    suspend fun getDrafts(
        @Path("user_id") userId: String,
        @Path("team_id") teamId: String
    ): Response<List<MessageDraftDomainModel>>

    @Suppress("FunctionParameterNaming")
    @DELETE("api/v4/users/{user_id}/channels/{channel_id}/drafts")
    suspend fun removeDraft(
        @Path("user_id") user_id: String,
        @Path("channel_id") channel_id: String
    ): MattermostStatusApiModel

    @POST("api/v4/drafts")
    suspend fun createDraft(@Body draft: MessageDraftDomainModel): MessageDraftDomainModel
}
