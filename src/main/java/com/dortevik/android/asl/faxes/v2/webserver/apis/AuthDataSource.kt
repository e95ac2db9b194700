package com.dortevik.android.asl.faxes.v2.webserver.apis

import com.dortevik.android.asl.faxes.v2.webserver.requests.models.AccessTokenResponse

/**
 * Logs in to the fax web API with the account's credentials.
 */
interface AuthDataSource {
    @Throws(Exception::class)
    suspend fun getAccessToken(login: String?, password: String?, extension: String?): AccessTokenResponse
}
