/*
 * Retries a request once after a 401 by refreshing the IAM access token. The request is sent
 * first. On a 401, the bearer token from its Authorization header goes to the access token
 * manager, which decides whether to refresh. The request is then rebuilt with whatever token
 * ApiTokenStore now holds, and sent again after the first response is closed. Any other status, or
 * an IOException or NetworkException during the refresh, returns the first response as is.
 */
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

class IamUnauthorizedInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return when (response.code) {
            HttpErrorCodes.Unauthorised.code -> {
                val newRequest = try {
                    val iamAccessToken = extractIamAccessToken(chain.request())
                    val iamAccessTokenManager =
                        ServiceManager.getInstance()
                        .getManagerV2("access_token_manager") as AccessTokenManager

                    iamAccessTokenManager.updateIamTokenIfNeeded(iamAccessToken)
                    prepare(chain.request())
                } catch (e: IOException) {
                    ASLog.d("Unsuccessful attempt of updating iam access token, message: ${e.message}")
                    return response
                } catch (e: NetworkException) {
                    ASLog.d("Unsuccessful attempt of updating iam access token, message: ${e.message}")
                    return response
                }
                // The first response is closed before the second proceed, since an open body would
                // keep holding its connection.
                response.close()

                chain.proceed(newRequest)
            }
            else -> response
        }
    }

    /**
     * Strips a leading "Bearer " prefix, so "Bearer abc" gives "abc". A value without the prefix
     * is returned as is, and a missing header gives an empty string.
     */
    private fun extractIamAccessToken(request: Request): String {
        val iamTokenFromHeader = request.header("Authorization") ?: ""

        return if (iamTokenFromHeader.startsWith("Bearer ")) {
            iamTokenFromHeader.substringAfter("Bearer ")
        } else {
            iamTokenFromHeader
        }
    }

    private fun prepare(request: Request): Request {
        val iamTokens = ApiTokenStore.getIamTokens()

        return iamTokens?.accessToken?.let { token ->
            val headerToken = extractIamAccessToken(request)
            // The header is rewritten only when the stored token differs from the one sent. A null
            // token set or null access token leaves the request unchanged.
            if (headerToken != token) {
                request.newBuilder()
                    .header("Authorization", "Bearer $token")
                    .build()
            } else {
                // Requires to return non-null value
                request
            }
        } ?: request
    }
}
