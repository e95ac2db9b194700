/*
 * Reads the Mattermost presence status of one user, or of several users at once in a POST whose
 * JSON body is the list of user ids.
 */
package com.dortevik.asl.main.mattermost.apis

import com.dortevik.asl.main.mattermost.models.MMStatus
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface StatusApi {

    @GET("users/{user_id}/status")
    fun getUserStatus(@Path("user_id") userId: String): Call<MMStatus>

    @POST("users/status/ids")
    fun getUsersStatusesByIds(@Body userIds: List<String>): Call<List<MMStatus>>
}
