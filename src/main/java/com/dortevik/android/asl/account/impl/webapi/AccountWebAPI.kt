package com.dortevik.android.asl.account.impl.webapi

import com.dortevik.android.asl.account.impl.PasswordChangeModel
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.Path

interface AccountWebAPI {
    companion object {
        private const val KAZOO_OWNER = "accounts/{account_id}/users/{owner_id}"
    }

    /**
     * The password is a field of the user document, so it is changed with a partial update of
     * the user. The answer (the updated user) is not needed.
     */
    @PATCH(KAZOO_OWNER)
    suspend fun changePassword(
        @Path("account_id") accountId: String,
        @Path("owner_id") userId: String,
        @Body model: PasswordChangeModel
    ): ResponseBody
}
