package com.dortevik.android.asl.managers.web.interceptors

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the app's user agent on every request, replacing OkHttp's default one.
 */
class UserAgentHeaderInterceptor(private val userAgent: String) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header(USER_AGENT, userAgent)
            .build()
        return chain.proceed(request)
    }

    companion object {
        const val USER_AGENT = "User-Agent"
    }
}
