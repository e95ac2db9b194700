package com.dortevik.android.asl.managers.web.interceptors

import com.dortevik.android.asl.managers.ApiTokenStore
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the Kazoo token as the `auth_token` query parameter, for services that take it in the URL
 * rather than in the X-Auth-Token header. With no stored token the request goes out unchanged.
 */
class ApiTokenInQueryInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val accessToken = ApiTokenStore.getAccessToken() ?: return chain.proceed(request)
        val url = request.url.newBuilder()
            .setQueryParameter(AUTH_TOKEN, accessToken)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    companion object {
        const val AUTH_TOKEN = "auth_token"
    }
}
