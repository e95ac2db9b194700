/*
 * Logs a user in by name. It hashes the extension and password into a credential and sends it,
 * with the name in phoneNumber, through the inherited authService. It then stores the returned
 * token under the account name and builds an AuthenticateResult from the response. An IOException
 * posts a connection-error notification and is rethrown, and a null response is raised as a
 * NetworkException.
 */
package com.dortevik.android.asl.repository.login

import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.WebApiExecuter
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.webapi.AuthenticateResult
import com.dortevik.android.asl.models.webapi.KazooAuthUserResponseModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.repository.login.models.KazooAuthUserByNameModel
import com.dortevik.android.asl.utils.ASLog
import java.io.IOException

class LoginByNameRepository(webApiExecuter: WebApiExecuter) : AbsLoginRepository(webApiExecuter) {
    @Throws(IOException::class, NetworkException::class)
    override fun authenticateUser(userName: String, extension: String, password: String): AuthenticateResult {
        // The credential is the MD5 of "extension:password"; for example, extension "101" and
        // password "pw" hash the string "101:pw".
        val credentials = WebAPIHelper.getInstance().getMD5Hash("$extension:$password")
        val userModel = KazooAuthUserByNameModel()
        userModel.data.credentials = credentials
        userModel.data.phoneNumber = userName

        val responseModel: KazooAuthUserResponseModel
        val authToken: String
        val accountId: String
        var accountName: String
        try {
            val authorizeRequest = authService.authUser(userModel)
            responseModel = webApiExecuter.execute(authorizeRequest, true, true) ?: throw NetworkException("Incorrect response")
            authToken = responseModel.authToken
            accountId = responseModel.data.accountId
            accountName = responseModel.data.accountName
            // The token is stored under the server's account name, not under the name the user
            // typed.
            ApiTokenStore.saveAccessToken(authToken, accountName)
        } catch (e: IOException) {
            ASLog.e("Unable to execute retrofit request." + e)
            webApiManager.postConnectionErrorNotification()
            throw e
        }
        // accountId is passed twice, together with a fixed provider string and the response's
        // ownerId.
        return AuthenticateResult(accountName, accountId, "ooma", accountId, responseModel.data.ownerId)
    }
}
