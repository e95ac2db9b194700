/*
 * Builds the OkHttp clients and Retrofit instances used to call remote services, and hashes
 * strings to MD5 hex. Every client gets 60-second connect, write and read timeouts. Its
 * interceptors run in a fixed order: a ConnectivityInterceptor first, then the caller's
 * interceptors, then a shared body-level logger in debug or alpha builds. The Retrofit factories
 * pass their interceptors to getOkHttpClient and, unless told not to, attach a Gson converter
 * built with the app's custom type adapters. The helper keeps no per-request state, so the one
 * companion instance serves every caller.
 */
package com.dortevik.android.asl.managers.web

import com.google.gson.GsonBuilder
import com.dortevik.android.asl.managers.web.adapters.BooleanIntTypeAdapter
import com.dortevik.android.asl.managers.web.adapters.CallFlowDeserializer
import com.dortevik.android.asl.managers.web.adapters.CallFlowSerializer
import com.dortevik.android.asl.managers.web.adapters.CallParkDeserializer
import com.dortevik.android.asl.managers.web.adapters.DevicesDeserializer
import com.dortevik.android.asl.managers.web.adapters.ParkedCallsDeserializer
import com.dortevik.android.asl.managers.web.adapters.UsersDeserializer
import com.dortevik.android.asl.managers.web.interceptors.ConnectivityInterceptor
import com.dortevik.android.asl.models.BooleanInt
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.SystemUtils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmStatic

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class WebAPIHelper {
    companion object {
        private const val WEB_TIMEOUT_SEC = 60L
        /**
         * Created on the first getInstance call and reused after that; nothing resets it.
         */
        private var mInstance: WebAPIHelper? = null

        @JvmStatic
        fun getInstance(): WebAPIHelper {
            if (mInstance == null) {
                mInstance = WebAPIHelper()
            }
            return mInstance!!
        }

        /** Property form of [getInstance] for Kotlin callers. */
        val instance: WebAPIHelper
            @JvmName("instance") get() = getInstance()
    }

    /** [getOkHttpClient] with the interceptors given one by one (or none). */
    @JvmName("getOkHttpClientOf")
    fun getOkHttpClient(vararg interceptors: Interceptor): OkHttpClient = getOkHttpClient(interceptors, false)

    /**
     * [getRetrofit] with the interceptors given one by one (or none) and the extra options of the
     * array form below.
     */
    @JvmName("getRetrofitOf")
    fun getRetrofit(webUrl: String,
                    vararg interceptors: Interceptor,
                    unsafeConnection: Boolean = false,
                    serializeNulls: Boolean = false,
                    isWebV5Request: Boolean = false,
                    hasMiddleware: Boolean = false,
                    acceptJson: Boolean = false,
                    useGsonConverter: Boolean = true): Retrofit =
        getRetrofit(webUrl, interceptors, unsafeConnection, serializeNulls,
            isWebV5Request, hasMiddleware, acceptJson, useGsonConverter)

    /**
     * [getRetrofit] with more options. [acceptJson] adds `Accept: application/json` to every
     * request; [useGsonConverter] false leaves the converter out, for services that only return
     * raw bodies. [isWebV5Request] and [hasMiddleware] are taken for the callers that pass them;
     * their requests go to [url] like any other.
     */
    @JvmName("getRetrofitWithOptions")
    fun getRetrofit(url: String,
                    interceptors: Array<out Interceptor>,
                    unsafeConnection: Boolean = false,
                    serializeNulls: Boolean = false,
                    isWebV5Request: Boolean = false,
                    hasMiddleware: Boolean = false,
                    acceptJson: Boolean = false,
                    useGsonConverter: Boolean = true): Retrofit {
        // The Accept interceptor goes first, so the caller's interceptors run after it and can
        // still replace that header.
        val allInterceptors = if (acceptJson) arrayOf(acceptJsonInterceptor, *interceptors) else interceptors
        val builder = Retrofit.Builder()
            .baseUrl(url)
            .client(getOkHttpClient(allInterceptors, unsafeConnection))
        // Without a converter, service methods can only use Retrofit's built-in types such as
        // ResponseBody.
        if (useGsonConverter) {
            builder.addConverterFactory(createGsonConverterFactory(serializeNulls))
        }
        return builder.build()
    }

    /**
     * Shared by every Retrofit built with acceptJson. It copies each request with the header set,
     * replacing any Accept value already there.
     */
    private val acceptJsonInterceptor = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
    }

    fun getOkHttpClient(
        interceptors: Array<out Interceptor>,
        unsafeConnection:Boolean = false
    ): OkHttpClient {
        // The relaxed client from SystemUtils is used only when the caller asks for it and the
        // build is debug or alpha. Other builds always get the standard builder, whatever
        // unsafeConnection says.
        val httpBuilder = if (unsafeConnection && SystemUtils.isDebugOrAlpha()) {
            SystemUtils.getUnsafeOkHttpClient()
        } else {
            SystemUtils.createOkHttpBuilder()
        }
        httpBuilder.run {
            connectTimeout(WEB_TIMEOUT_SEC, TimeUnit.SECONDS)
            writeTimeout(WEB_TIMEOUT_SEC, TimeUnit.SECONDS)
            readTimeout(WEB_TIMEOUT_SEC, TimeUnit.SECONDS)
            // A new ConnectivityInterceptor is made for each client and added before the caller's
            // interceptors, so it runs first on every request.
            addInterceptor(ConnectivityInterceptor())
            interceptors.forEach {
                addInterceptor(it)
            }
            // Because it is added last, the logger sees each request after all other interceptors
            // have changed it. The lazy instance is created only when the first debug or alpha
            // client is built.
            if (SystemUtils.isDebugOrAlpha()) {
                addInterceptor(loggingInterceptor)
            }
        }
        return httpBuilder.build()
    }

    /**
     * This form always adds the Gson converter and never the Accept header. It behaves like the
     * options form with those two flags left at their defaults.
     */
    fun getRetrofit(url: String,
                    interceptors: Array<out Interceptor>,
                    unsafeConnection: Boolean = false,
                    serializeNulls: Boolean = false): Retrofit {
        val okHttpClient = getOkHttpClient(interceptors, unsafeConnection)
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(createGsonConverterFactory(serializeNulls))
            .client(okHttpClient)
            .build()
    }

    private val loggingInterceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    /**
     * Builds a fresh Gson for each call. The Type* and CallPark holders supply the type keys for
     * the list and call-flow adapters, while BooleanInt is keyed by its class.
     */
    private fun createGsonConverterFactory(serializeNulls: Boolean): Converter.Factory {
        val typeUsers = TypeUsers()
        val typePark = TypePark()
        val typeDevices = TypeDevices()
        val typeCallFlows = TypeCallFlows()
        val callPark = CallPark()

        val builder = GsonBuilder().apply {
            // Off by default, so null fields are left out of request bodies; when on, they are
            // written as JSON null.
            if (serializeNulls) {
                serializeNulls()
            }
            registerTypeAdapter(BooleanInt::class.java, BooleanIntTypeAdapter())
            registerTypeAdapter(typePark.type, ParkedCallsDeserializer())
            registerTypeAdapter(typeUsers.type, UsersDeserializer())
            registerTypeAdapter(typeDevices.type, DevicesDeserializer())
            registerTypeAdapter(typeCallFlows.type, CallFlowDeserializer())
            // This uses the same key as the line above: Gson uses the serializer for writing and
            // falls through to the deserializer for reading.
            registerTypeAdapter(typeCallFlows.type, CallFlowSerializer())
            registerTypeAdapter(callPark.type, CallParkDeserializer())
        }

        return GsonConverterFactory.create(builder.create())
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, or an empty string if MD5 is
     * unavailable.
     */
    fun getMD5Hash(stringToEncode: String):String{
        val messageDigest = try {
            MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            ASLog.e("Can't get message", e)
            return ""
        }

        val bytes = stringToEncode.toByteArray()
        messageDigest.update(bytes, 0, bytes.size)
        // Signum 1 keeps the number positive, but leading zero nibbles are dropped. For example, a
        // digest whose first byte is 0x0a prints as 31 digits and gets one 0 added below.
        var hashString = BigInteger(1, messageDigest.digest()).toString(16)
        // Left-pad with zeros to the full 32 hex digits
        while (hashString.length < 32) {
            hashString = "0$hashString"
        }
        return hashString
    }
}
