package com.dortevik.asl.main.mattermost.infrastructure

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Mattermost REST (API v4) services on one OkHttp client. The base URL is the chat
 * server's; "api/v4/" is added unless the URL already ends with it.
 */
class ApiClient(
    baseUrl: String,
    private val okHttpClient: OkHttpClient
) {

    private val apiBaseUrl: String = normalize(baseUrl)

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
    }

    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)

    companion object {
        private const val API_PATH = "api/v4/"

        fun normalize(baseUrl: String): String {
            val withSlash = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            return if (withSlash.endsWith(API_PATH)) withSlash else withSlash + API_PATH
        }
    }
}
