/*
 * Logs each outgoing request through ILoggerManager with its host, full URL, upper-case method,
 * body text and a millisecond timestamp. It then tags the request with that same timestamp and
 * forwards it. An IOException from the rest of the chain is rethrown wrapped together with the
 * timestamp, so the failure can be matched to its logged request.
 */
package com.dortevik.android.asl.managers.web.interceptors

import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.utils.ASLog
import java.io.IOException
import java.util.Locale
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class LoggerInterceptor(private val loggerManager: ILoggerManager) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBody = getRequestBodyAsString(request.body)
        val absoluteUrl = request.url
        val timestamp = System.currentTimeMillis()
        loggerManager.logCSLEventRuntimeWebRequest(
            absoluteUrl.host,
            absoluteUrl.toString(),
            request.method.uppercase(Locale.getDefault()),
            requestBody,
            timestamp
        )

        val newRequest = request.newBuilder().tag(timestamp).build()

        try {
            return chain.proceed(newRequest)
        } catch (e: IOException) {
            throw TaggedIoException(e, timestamp)
        }
    }

    private fun getRequestBodyAsString(requestBody: RequestBody?): String {
        if (requestBody == null) {
            return ""
        }
        val mediaType: MediaType? = requestBody.contentType()
        // A body without a declared charset is logged as the fixed placeholder instead of being
        // read. This covers a body with no content type at all.
        if (mediaType?.charset() == null) {
            return REQUEST_BODY_BINARY_DATA
        }
        val buffer = Buffer()
        try {
            requestBody.writeTo(buffer)
        } catch (e: IOException) {
            // After a failed write the buffer may be partial or empty, and whatever it holds is
            // still returned as the body text.
            ASLog.e("Unable to write request body to OKIO buffer.")
        }

        // The body is decoded with the charset the content type declares.
        return buffer.readString(mediaType?.charset() ?: Charsets.UTF_8)
    }

    companion object {
        const val REQUEST_BODY_BINARY_DATA = "Request Body Binary Data"
    }
}
