/*
 * Retrofit calls that list, create, read and delete Mattermost posts. Each returns an unexecuted
 * Call, and null query arguments are left out of the URL.
 */
package com.dortevik.asl.main.mattermost.apis

import com.dortevik.asl.main.mattermost.models.MMInlineObject58
import com.dortevik.asl.main.mattermost.models.MMPost
import com.dortevik.asl.main.mattermost.models.MMPostList
import com.dortevik.asl.main.mattermost.models.MMStatusOK
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PostsApi {

    /**
     * One page of a channel's posts as an MMPostList; since, before and after narrow the window by
     * time or by post id.
     */
    @GET("channels/{channel_id}/posts")
    fun getPostsForChannel(
        @Path("channel_id") channelId: String,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Long? = null,
        @Query("since") since: Long? = null,
        @Query("before") beforeId: String? = null,
        @Query("after") afterId: String? = null
    ): Call<MMPostList>

    /**
     * Creates the post described by the body, which may name a thread root and attached file ids.
     */
    @POST("posts")
    fun createPost(
        @Body body: MMInlineObject58,
        @Query("set_online") setOnline: Boolean? = null
    ): Call<MMPost>

    @GET("posts/{post_id}")
    fun getPost(@Path("post_id") postId: String): Call<MMPost>

    @DELETE("posts/{post_id}")
    fun deletePost(@Path("post_id") postId: String): Call<MMStatusOK>
}
