/*
 * Runs a Retrofit call synchronously, logs the outcome through the "logger" LoggerManager, and
 * either returns the body or throws a NetworkException subclass chosen by HTTP status. execute
 * drives the whole path: it logs and rethrows transport failures, runs the optional Content-Length
 * check, renders the body to a string, extracts any error bundle, logs the response and then picks
 * the exception. The request ID for logging is read from the OkHttp request tag when it is a Long,
 * otherwise -1 is used. No mutable state is kept between calls.
 */
package com.dortevik.android.asl.managers

import android.text.TextUtils

import com.google.gson.Gson
import com.dortevik.android.asl.managers.web.ResponseErrorExtractorFactory
import com.dortevik.android.asl.managers.web.interceptors.TaggedIoException
import com.dortevik.android.asl.network.exceptions.Network400Exception
import com.dortevik.android.asl.network.exceptions.Network401Exception
import com.dortevik.android.asl.network.exceptions.Network403Exception
import com.dortevik.android.asl.network.exceptions.Network404Exception
import com.dortevik.android.asl.network.exceptions.Network408Exception
import com.dortevik.android.asl.network.exceptions.Network500Exception
import com.dortevik.android.asl.network.exceptions.Network503Exception
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog

import java.io.IOException

import okhttp3.Request
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response

class WebApiExecuter {

    /**
     * Logged whenever neither a TaggedIoException nor a Long request tag supplies a request ID.
     */
    private val INVALID_REQUEST_ID: Long = -1L
    private val RESPONSE_BODY_LENGTH_LABEL = "Response Body Length: "
    private val ERROR_REQUEST_TIMEOUT = "Request Timeout"

    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class, NetworkException::class)
    fun <T> execute(
        request: Call<T>,
        needLogFullBody: Boolean,
        validateResponseLength: Boolean): T {
        val loggerManager = ServiceManager.getInstance().getManager("logger") as LoggerManager

        // A TaggedIoException is unwrapped and its original is rethrown, so callers never see the
        // wrapper; a plain IOException has no ID, so -1 is logged. Both paths log the fixed
        // "Request Timeout" message whatever the actual IO error was.
        val response: Response<T> = try {
            request.execute()
        } catch (e: TaggedIoException) {
            logRequestException(loggerManager, request, e.requestId)
            throw e.original
        } catch (e: IOException) {
            ASLog.e("WebApiManager error: request ID is not set to the exception, probably LoggerInterceptor is missing", e)
            logRequestException(loggerManager, request, INVALID_REQUEST_ID)
            throw e
        }

        // A length mismatch is only logged; it never stops the response from being processed.
        if (validateResponseLength) {
            validateContentLength(response)
        }

        val gson = Gson()
        val extractor = ResponseErrorExtractorFactory(gson).createExtractor()
        // Computed once and shared by error extraction, debug logging and the logged response,
        // because reading an error body consumes its stream.
        val responseBodyAsString = getResponseBodyAsString(response, gson)

        ASLog.d("ResponseString: $responseBodyAsString")
        // A null bundle means the extractor found no error fields, and the else branch below falls
        // back to the HTTP code.
        val errorBundle = extractor.extractFrom(response, responseBodyAsString)
        val httpResponseCode = response.code()
        val errorCode: Int
        val errorMessage: String?
        val errorCause: String?

        if (errorBundle != null) {
            errorCode = errorBundle.code
            errorMessage = errorBundle.message
            errorCause = errorBundle.cause
        } else {
            // With no error bundle, errorCode equals the HTTP code and there is no message. Unmapped
            // error codes then throw a plain NetworkException.
            errorCode = httpResponseCode
            errorMessage = null
            errorCause = null
        }

        val request1 = response.raw().request
        val loggableString = getLoggableString(response, responseBodyAsString, needLogFullBody)
        val loggableMessage = getLoggableMessage(httpResponseCode, errorMessage)
        loggerManager.logCSLEventRuntimeWebResponse(request1.url.toString(), loggableString, loggableMessage, getRequestId(request1))

        // The HTTP status alone picks the exception type, while the code and message come from the
        // bundle. Other statuses, including 2xx, pass only when the response is successful, the
        // message is empty and errorCode equals the HTTP code. For example, a 200 with an
        // extracted bundle code of 1005 still throws NetworkException(1005, message).
        val networkException = when (httpResponseCode) {
            400 -> Network400Exception(errorCode, errorMessage)
            401 -> Network401Exception(errorCode, errorMessage)
            403 -> Network403Exception(errorCode, errorMessage)
            404 -> Network404Exception(errorCode, errorMessage)
            408 -> Network408Exception(errorCode, errorMessage)
            500 -> Network500Exception(errorCode, errorMessage)
            503 -> Network503Exception(errorCode, errorMessage)
            else -> if (response.isSuccessful && TextUtils.isEmpty(errorMessage) && httpResponseCode == errorCode) {
                null
            } else {
                NetworkException(errorCode, errorMessage)
            }
        }

        // The cause is attached before throwing because the exception constructors take only the
        // code and the message.
        if (networkException != null) {
            networkException.errorCause = errorCause
            throw networkException
        }

        return response.body() as T
    }

    /**
     * Reads the ID that an interceptor stored as the OkHttp request tag; any tag that is not a
     * Long yields -1 and a warning.
     */
    private fun getRequestId(request: Request): Long {
        return if (request.tag() is Long) {
            request.tag() as Long
        } else {
            ASLog.w("WebApiManager warning: request ID is not set to the response, probably LoggerInterceptor is missing")
            INVALID_REQUEST_ID
        }
    }

    /**
     * Logs the failed call with an empty body and the fixed timeout message.
     */
    private fun logRequestException(loggerManager: LoggerManager, request: Call<*>, requestId: Long) {
        loggerManager.logCSLEventRuntimeWebResponse(request.request().url.toString(), "", ERROR_REQUEST_TIMEOUT, requestId)
    }

    /**
     * Builds the logged status text: code 404 with message "Not found" gives "404, Not found", and
     * a null or empty message gives just "404".
     */
    private fun getLoggableMessage(httpResponseCode: Int, errorMessage: String?): String {
        return StringBuilder().apply {
            append(httpResponseCode)
            if (!TextUtils.isEmpty(errorMessage)) {
                append(", ")
                append(errorMessage)
            }
        }.toString()
    }

    /**
     * Logs the full text when asked to or when there is an error body. Otherwise it logs only
     * "Response Body Length: N", where N is -1 if the length is unknown, or an empty string if the
     * raw body is null.
     */
    private fun getLoggableString(response: Response<*>, responseString: String, needLogFullBody: Boolean): String {
        if (needLogFullBody) {
            return responseString
        }
        return if (response.errorBody() != null) {
            responseString
        } else {
            val responseBody = response.raw().body
            responseBody?.let {
                RESPONSE_BODY_LENGTH_LABEL + it.contentLength()
            } ?: ""
        }
    }

    /**
     * Prefers the error body. Otherwise a ResponseBody is read from a clone of its buffer, and any
     * other body is serialized with Gson, so a null body becomes the text "null".
     */
    @Throws(IOException::class)
    private fun <T> getResponseBodyAsString(response: Response<T>, gson: Gson): String {
        return response.errorBody() ?.string() ?: run {
            response.body().let { body ->
                if (body is ResponseBody) {
                    // read a copy of the buffered data so the body's own source is not consumed
                    body.source().buffer.clone().readUtf8()
                } else {
                    gson.toJson(body)
                }
            }
        }
    }

    /**
     * Chunked responses are skipped because they carry no Content-Length to compare. The `!!`
     * throws if the raw response has no body. A mismatch is reported both as a warning and as a
     * logger error event with the same text.
     */
    private fun validateContentLength(response: Response<*>) {
        val transferEncoding = response.headers()["Transfer-Encoding"]
        if (!TextUtils.isEmpty(transferEncoding) && transferEncoding == "chunked") {
            return
        }

        val originalContentLenghtString = response.headers()["Content-Length"]
        val responseBody = response.raw().body
        val actualBodyLength = responseBody!!.contentLength()
        if (!isContentLengthMatch(originalContentLenghtString, actualBodyLength)) {
            val requestUrl = response.raw().request.url.toString()
            ASLog.w(
                "WebAPI Content-Length response corrupted for request $requestUrl " +
                    "(response content length is $originalContentLenghtString " +
                    "bytes, actual received $actualBodyLength bytes)"
            )

            val loggerManager = ServiceManager.getInstance().getManager("logger") as LoggerManager
            loggerManager.logCSLEventRuntimeError(
                "WebAPI Content-Length response corrupted for request $requestUrl " +
                    "(response content length is $originalContentLenghtString " +
                    "bytes, actual received $actualBodyLength bytes)"
            )
        }
    }

    /**
     * Matches only when the header is present, the body length is known (not -1), and the header
     * is all digits and equal as text to the length. For example, header "0123" against a length
     * of 123 does not match.
     */
    private fun isContentLengthMatch(originalLengthString: String?, calculatedLength: Long): Boolean {
        return originalLengthString != null
            && calculatedLength != -1L
            && TextUtils.isDigitsOnly(originalLengthString)
            && originalLengthString == calculatedLength.toString()
    }
}
