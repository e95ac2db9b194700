/*
 * Retrofit declarations for the Mattermost channel endpoints; each method only builds a Call,
 * which the caller runs with execute or enqueue. Paths are relative, so they resolve against the
 * service's base URL, and ApiClient ends that URL with api/v4/. When a nullable query parameter is
 * left at its null default, Retrofit omits it from the URL.
 */
package com.dortevik.asl.main.mattermost.apis

import com.dortevik.asl.main.mattermost.models.MMChannel
import com.dortevik.asl.main.mattermost.models.MMChannelMember
import com.dortevik.asl.main.mattermost.models.MMChannelUnread
import com.dortevik.asl.main.mattermost.models.MMChannelViewResponse
import com.dortevik.asl.main.mattermost.models.MMChannelWithTeamData
import com.dortevik.asl.main.mattermost.models.MMInlineObject44
import com.dortevik.asl.main.mattermost.models.MMInlineObject53
import com.dortevik.asl.main.mattermost.models.MMInlineObject56
import com.dortevik.asl.main.mattermost.models.MMStatusOK
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelsApi {

    /**
     * Lists channels across teams, each with its team's name. page and per_page page through the
     * list, and include_deleted adds deleted channels.
     */
    @GET("channels")
    fun getAllChannels(
        @Query("not_associated_to_group") notAssociatedToGroup: String? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("exclude_default_channels") excludeDefaultChannels: Boolean? = null,
        @Query("include_deleted") includeDeleted: Boolean? = null
    ): Call<List<MMChannelWithTeamData>>

    /**
     * Channels of one team that the given user is a member of.
     */
    @GET("users/{user_id}/teams/{team_id}/channels")
    fun getChannelsForTeamForUser(
        @Path("user_id") userId: String,
        @Path("team_id") teamId: String,
        @Query("include_deleted") includeDeleted: Boolean? = null
    ): Call<List<MMChannel>>

    /**
     * Members of one channel, paged like getAllChannels.
     */
    @GET("channels/{channel_id}/members")
    fun getChannelMembers(
        @Path("channel_id") channelId: String,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): Call<List<MMChannelMember>>

    @GET("channels/{channel_id}")
    fun getChannel(@Path("channel_id") channelId: String): Call<MMChannel>

    /**
     * Looks up a channel by its name within one team; both values are path segments.
     */
    @GET("teams/{team_id}/channels/name/{channel_name}")
    fun getChannelByName(
        @Path("team_id") teamId: String,
        @Path("channel_name") channelName: String
    ): Call<MMChannel>

    /**
     * Unread message and mention counts of one channel for one user.
     */
    @GET("users/{user_id}/channels/{channel_id}/unread")
    fun getChannelUnread(
        @Path("user_id") userId: String,
        @Path("channel_id") channelId: String
    ): Call<MMChannelUnread>

    /**
     * Marks the body's channel as viewed by the user; the reply holds the new last-viewed times.
     */
    @POST("channels/members/{user_id}/view")
    fun viewChannel(
        @Path("user_id") userId: String,
        @Body body: MMInlineObject56
    ): Call<MMChannelViewResponse>

    /**
     * Creates a channel from the body's team, name, display name and type.
     */
    @POST("channels")
    fun createChannel(@Body body: MMInlineObject44): Call<MMChannel>

    /**
     * Opens (or returns) the direct channel of two users.
     */
    @POST("channels/direct")
    fun createDirectChannel(@Body userIds: List<String>): Call<MMChannel>

    /**
     * Adds the body's user to the channel and returns the new membership.
     */
    @POST("channels/{channel_id}/members")
    fun addChannelMember(
        @Path("channel_id") channelId: String,
        @Body body: MMInlineObject53
    ): Call<MMChannelMember>

    /**
     * Deletes a channel; the reply carries only a status.
     */
    @DELETE("channels/{channel_id}")
    fun deleteChannel(@Path("channel_id") channelId: String): Call<MMStatusOK>
}
