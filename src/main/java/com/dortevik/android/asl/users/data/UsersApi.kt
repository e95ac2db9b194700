package com.dortevik.android.asl.users.data

import com.dortevik.android.asl.base.api.ACCOUNT_HERO_ENDPOINT
import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.KAZOO_OWNER
import com.dortevik.android.asl.base.api.OWNER_ID
import com.dortevik.android.asl.models.webapi.HeroUsersPostModel
import com.dortevik.android.asl.models.webapi.KazooUserWebModel
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Kazoo users of an account: the hero list of all users (or of those changed since the given
 * revisions) and the user document of one user.
 */
interface UsersApi {

    /**
     * The answer is read by UsersDeserializer into users keyed by user id.
     */
    @POST(ACCOUNT_HERO_ENDPOINT)
    suspend fun getUsersHeroEndpoint(
        @Path(ACCOUNT_ID) accountId: String,
        @Body body: HeroUsersPostModel
    ): Map<String, KazooUserWebModel.Data>

    @GET(KAZOO_OWNER)
    suspend fun getUser(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(OWNER_ID) ownerId: String
    ): KazooUserWebModel

    /**
     * Only the fields set in the model change on the server. The raw body is returned unparsed.
     */
    @PATCH(KAZOO_OWNER)
    suspend fun updateUser(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(OWNER_ID) ownerId: String,
        @Body userModel: KazooUserWebModel
    ): ResponseBody
}
