/*
 * Reads server addresses from the configuration manager and builds the OkHttp interceptor list for
 * API clients. Both managers are looked up from the ServiceManager singleton when an instance is
 * constructed, and the interceptor list is built once at that point, which needs BaseApp.app to be
 * set. The URL getters re-read the configuration on every call, so they follow configuration
 * changes made after construction.
 */
package com.dortevik.android.asl.base.api

import com.dortevik.android.asl.BaseApp
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.web.interceptors.ApiTokenInHeaderInterceptor
import com.dortevik.android.asl.managers.web.interceptors.LoggerInterceptor
import com.dortevik.android.asl.managers.web.interceptors.UnauthorizedInterceptor
import com.dortevik.android.asl.managers.web.interceptors.UserAgentHeaderInterceptor
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.utils.SystemUtils
import okhttp3.Interceptor

class ApiServiceDI {
    private val serviceManager = ServiceManager.getInstance()

    /**
     * These casts throw if the lookup returns null or a manager of another type under these keys.
     */
    private val configurationManager: IConfigurationManager = serviceManager.getManager("configuration") as IConfigurationManager
    private val loggerManager: ILoggerManager = serviceManager.getManager("logger") as ILoggerManager

    private fun getCurrentConfiguration(): ConfigurationModel? = configurationManager.getConfiguration()

    fun getWebUrl(): String {
        // Unlike the other getters, which fall back to an empty string, this one throws
        // NullPointerException when no configuration is loaded or it has no server.
        return getCurrentConfiguration()?.server!!
    }

    fun getIamUrl(): String = getCurrentConfiguration()?.iamServer ?: ""

    fun getChatUrl(): String = getCurrentConfiguration()?.serverChat ?: ""

    fun getChatWebsocketUrl(): String = getCurrentConfiguration()?.serverWebsocketChat ?: ""

    fun getWebsocketUrl(): String = getCurrentConfiguration()?.serverWebsocket ?: ""

    /**
     * Declared after loggerManager because property initializers run in declaration order; placed
     * above it, LoggerInterceptor would receive a not-yet-initialized manager.
     */
    val interceptors: List<Interceptor> = listOf(
        UserAgentHeaderInterceptor(getUserAgent()),
        ApiTokenInHeaderInterceptor(),
        LoggerInterceptor(loggerManager),
        UnauthorizedInterceptor()
    )

    /** Property forms of the URL getters above, for Kotlin callers. */
    val webUrl: String
        /**
         * The JvmName avoids a JVM signature clash with the getWebUrl() function, whose name the
         * default getter would duplicate; the same holds for the getters below.
         */
        @JvmName("webUrl") get() = getWebUrl()
    val iamUrl: String
        @JvmName("iamUrl") get() = getIamUrl()
    val chatUrl: String
        @JvmName("chatUrl") get() = getChatUrl()
    val chatWebsocketUrl: String
        @JvmName("chatWebsocketUrl") get() = getChatWebsocketUrl()
    val websocketUrl: String
        @JvmName("websocketUrl") get() = getWebsocketUrl()

    /** Call form of [interceptors]. */
    @JvmName("interceptorList")
    fun getInterceptors(): List<Interceptor> = interceptors

    private fun getUserAgent(): String {
        return SystemUtils.getUserAgent(BaseApp.app.applicationContext)
    }
}
