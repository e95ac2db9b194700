package com.dortevik.android.asl.base.api

import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.utils.ASLog
import java.io.IOException

/**
 * Turns the outcome of a request into a [Resource]: data into success, exceptions into an error
 * whose message says what went wrong.
 */
class ResponseHandler {

    fun <T> handleSuccess(data: T): Resource<T> = Resource.success(data)

    fun handleSuccess(): Resource<Unit> = Resource.success(Unit)

    fun <T> handleException(e: Exception): Resource<T> {
        ASLog.e("ResponseHandler: request failed", e)
        return Resource.error(getErrorMessage(e), null)
    }

    private fun getErrorMessage(e: Exception): String = when (e) {
        is UserLogoutException -> e.message ?: "User is logged out"
        is NetworkException -> "Server error ${e.errorCode}" + (e.message?.let { ": $it" } ?: "")
        is IOException -> "Connection error" + (e.message?.let { ": $it" } ?: "")
        else -> e.message ?: e.javaClass.simpleName
    }
}
