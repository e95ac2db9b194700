package com.dortevik.android.asl.managers.web.interceptors

import com.dortevik.android.asl.errorhandling.data.HttpErrorCodes
import com.dortevik.android.asl.login.managers.AccessTokenManager
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

/**
 * Interceptor class tracking for invalid 401 responses.
 */
class UnauthorizedInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return when (response.code) {
            // On 401, the token is refreshed, then the request is retried once with the current
            // X-Auth-Token.
            HttpErrorCodes.Unauthorised.code -> {
                val token = updateAccessToken(chain)
                if (token) {
                    // OkHttp refuses another proceed() while the previous response is still open,
                    // so the 401 is closed first.
                    response.closeQuietly()
                    val newRequest = prepare(chain.request())
                    // The retry's response is returned as is, even if it is another 401.
                    chain.proceed(newRequest)
                } else {
                    // If the refresh threw, the original 401 goes back to the caller unclosed.
                    response
                }
            }
            else -> response
        }
    }

    /**
     * Updates the access token if necessary, passing the token from the current request header.
     * If an error appears during this procedure, then it is logged.
     *
     * @param chain The chain of interceptors that handles the request and response of the request.
     * @return True if access token is updated without exceptions, otherwise false will be returned.
     */
    private fun updateAccessToken(chain: Interceptor.Chain): Boolean {
        return try {
            // This is null when the request carried no token, and is passed on as null.
            val tokenFromHeader = chain.request().header(AUTH_TOKEN)
            val tokenManager = ServiceManager.getInstance().getManagerV2("access_token_manager") as AccessTokenManager
            tokenManager.updateTokenIfNeeded(tokenFromHeader)
            // True means only that no exception was thrown, not that a new token was fetched.
            true
        } catch (e: IOException) {
            ASLog.d("Unsuccessful attempt of updating access token, message: ${e.message}")
            false
        } catch (e: NetworkException) {
            ASLog.d("Unsuccessful attempt of updating access token, message: ${e.message}")
            false
        }
    }

    private fun prepare(request: Request): Request {
        // With no stored token, the retry resends the original request unchanged.
        val token = ApiTokenStore.getAccessToken() ?: return request
        return if (request.header(AUTH_TOKEN) != token) {
            request.newBuilder()
                .header(AUTH_TOKEN, token)
                .build()
        } else {
            request
        }
    }

    companion object {
        const val AUTH_TOKEN = "X-Auth-Token"
    }
}
