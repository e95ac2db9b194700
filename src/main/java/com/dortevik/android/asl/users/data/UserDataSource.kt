/*
 * Wraps a Retrofit UsersApi client for fetching, listing and updating users of an account. Each
 * method forwards its arguments to the matching UsersApi suspend method and returns that method's
 * result.
 */
package com.dortevik.android.asl.users.data

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.webapi.HeroUsersPostModel
import com.dortevik.android.asl.models.webapi.KazooUserWebModel

class UserDataSource(val webUrl: String? = null) {

    private val di = ApiServiceDI()
    /**
     * The constructor's webUrl is used when given. When it is null, the URL from ApiServiceDI is
     * used. The interceptors always come from ApiServiceDI.
     */
    private val apiService =
        WebAPIHelper.getInstance()
            .getRetrofit(
                webUrl = webUrl ?: di.webUrl,
                interceptors = di.interceptors.toTypedArray()
            )
            .create(UsersApi::class.java)

    suspend fun getUsersHeroEndpoint(
        accountId: String,
        idsWithRevisionsMap: Map<String, String>? = null
    ): Map<String, KazooUserWebModel.Data> {
        // A null map sends the default-constructed post body instead of one built from the
        // id-to-revision map.
        val hData = if (idsWithRevisionsMap == null) HeroUsersPostModel() else HeroUsersPostModel(
            idsWithRevisionsMap
        )
        return apiService.getUsersHeroEndpoint(accountId, hData)
    }

    suspend fun getUser(accountId: String, ownerId: String): KazooUserWebModel {
        return apiService.getUser(accountId, ownerId)
    }

    suspend fun updateUser(
        accountId: String,
        ownerId: String,
        userModel: KazooUserWebModel,
    ) {
        apiService.updateUser(
            accountId,
            ownerId,
            userModel
        )
    }

}
