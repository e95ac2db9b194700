/*
 * Retrofit calls for Mattermost user actions: binding a device to the session, reading users and
 * logging out.
 */
package com.dortevik.asl.main.mattermost.apis

import com.dortevik.asl.main.mattermost.models.MMInlineObject15
import com.dortevik.asl.main.mattermost.models.MMStatusOK
import com.dortevik.asl.main.mattermost.models.MMUser
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface UsersApi {

    @PUT("users/sessions/device")
    fun attachDeviceId(@Body body: MMInlineObject15): Call<MMStatusOK>

    @GET("users/{user_id}")
    fun getUser(@Path("user_id") userId: String): Call<MMUser>

    /**
     * Fetches several users in one POST whose JSON body is the array of ids.
     */
    @POST("users/ids")
    fun getUsersByIds(@Body userIds: List<String>): Call<List<MMUser>>

    @POST("users/logout")
    fun logout(): Call<MMStatusOK>
}
