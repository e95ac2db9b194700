/*
 * Adds the stored API access token as an X-Auth-Token header to each outgoing request before
 * passing it down the chain. When ApiTokenStore holds no token, the original request goes on
 * unchanged.
 */
package com.dortevik.android.asl.managers.web.interceptors

import com.dortevik.android.asl.managers.ApiTokenStore
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Interceptor class for adding 'X-Auth-Token' to headers.
 */
class ApiTokenInHeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val newUrlBuilder = chain.request().url.newBuilder()

        val accessToken = ApiTokenStore.getAccessToken()
        val request = if (accessToken != null) {
            chain.request().newBuilder()
                .addUnsafeHeader(chain, "X-Auth-Token", accessToken)
                .url(newUrlBuilder.build())
                .build()
        } else {
            chain.request()
        }

        return chain.proceed(request)
    }

    /**
     * Copies the current request's headers and appends the token with addUnsafeNonAscii, so a
     * non-ASCII value is accepted instead of rejected. It then replaces the builder's whole header
     * set with that copy, so an X-Auth-Token already present is kept beside the new one.
     */
    private fun Request.Builder.addUnsafeHeader(chain: Interceptor.Chain, name: String, value: String): Request.Builder {
        val headerBuilder = chain.request().headers.newBuilder()
        headerBuilder.addUnsafeNonAscii(name, value)

        return headers(headerBuilder.build())
    }
}
