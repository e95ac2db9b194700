/*
 * Retrofit calls that list Mattermost teams: all teams, paged, or only the teams of one user.
 */
package com.dortevik.asl.main.mattermost.apis

import com.dortevik.asl.main.mattermost.models.MMTeam
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TeamsApi {

    /**
     * Null paging and flag arguments are left out of the query, so the server's defaults apply.
     */
    @GET("teams")
    fun getAllTeams(
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("include_total_count") includeTotalCount: Boolean? = null,
        @Query("exclude_policy_constrained") excludePolicyConstrained: Boolean? = null
    ): Call<List<MMTeam>>

    @GET("users/{user_id}/teams")
    fun getTeamsForUser(@Path("user_id") userId: String): Call<List<MMTeam>>
}
