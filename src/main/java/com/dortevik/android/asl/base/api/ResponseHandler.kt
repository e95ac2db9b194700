/*
 * Turns request outcomes into Resource values: success helpers wrap the data, and handleException
 * logs the exception and returns an error Resource with null data. The error message is chosen by
 * the exception's type. HTTP status codes are first mapped through HttpErrorCodes.
 */
package com.dortevik.android.asl.base.api

import com.dortevik.android.asl.errorhandling.data.HttpErrorCodes
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

/**
 * Wraps request outcomes into [Resource]s: a value into a success, an exception into an error
 * whose message says what went wrong.
 */
open class ResponseHandler {

    fun <T> handleSuccess(data: T): Resource<T> = Resource.success(data)

    fun handleSuccess(): Resource<Unit> = Resource.success(Unit)

    /**
     * The caller picks T, but data is null, so readers must check the status first.
     */
    fun <T> handleException(e: Exception): Resource<T> {
        ASLog.e("ResponseHandler: request failed", e)
        return Resource.error(getErrorMessage(e), null)
    }

    /**
     * Branches are tried in order, so SocketTimeoutException, an IOException subclass, has to stay
     * above IOException or timeouts would read as connection errors.
     */
    private fun getErrorMessage(e: Exception): String = when (e) {
        is UserLogoutException -> e.message ?: LOGOUT_MESSAGE
        is HttpException -> getHttpErrorMessage(e.code())
        is NetworkException -> e.message ?: getHttpErrorMessage(e.errorCode)
        is SocketTimeoutException -> TIMEOUT_MESSAGE
        is IOException -> CONNECTION_MESSAGE
        else -> e.message ?: GENERIC_MESSAGE
    }

    /**
     * Codes that fromCode maps to none of these four get the generic text with the code appended;
     * for code 500 that would read "Something went wrong (500)".
     */
    private fun getHttpErrorMessage(code: Int): String = when (HttpErrorCodes.fromCode(code)) {
        HttpErrorCodes.Unauthorised -> "Unauthorised"
        HttpErrorCodes.Forbidden -> "Forbidden"
        HttpErrorCodes.NotFound -> "Not found"
        HttpErrorCodes.RequestTimeout -> TIMEOUT_MESSAGE
        else -> "$GENERIC_MESSAGE ($code)"
    }

    /**
     * The messages are plain English strings, not resource ids.
     */
    private companion object {
        const val LOGOUT_MESSAGE = "There is no logged in account"
        const val TIMEOUT_MESSAGE = "Timeout"
        const val CONNECTION_MESSAGE = "Connection error"
        const val GENERIC_MESSAGE = "Something went wrong"
    }
}
