/*
 * Turns an HTTP status code and its message into the matching NetworkError; ErrorFactory uses it
 * for both Retrofit HttpException and NetworkException. Each code listed in HttpErrorCodes has its
 * own subclass, so 429 gives TooManyRequests, for example.
 */
package com.dortevik.android.asl.errorhandling.data

import com.dortevik.android.asl.errorhandling.domain.NetworkError

/**
 * Builds the [NetworkError] for an HTTP status code.
 */
object NetworkErrorFactory {

    @JvmStatic
    fun create(code: Int, message: String?): NetworkError = when (HttpErrorCodes.fromCode(code)) {
        HttpErrorCodes.BadRequest -> NetworkError.BadRequest(message)
        HttpErrorCodes.Unauthorised -> NetworkError.Unauthorised(message)
        HttpErrorCodes.Forbidden -> NetworkError.Forbidden(message)
        HttpErrorCodes.NotFound -> NetworkError.NotFound(message)
        HttpErrorCodes.RequestTimeout -> NetworkError.RequestTimeout(message)
        HttpErrorCodes.LargeFile -> NetworkError.LargeFile(message)
        HttpErrorCodes.TooManyRequests -> NetworkError.TooManyRequests(message)
        HttpErrorCodes.InternalServerError -> NetworkError.InternalServerError(message)
        HttpErrorCodes.ServiceUnavailable -> NetworkError.ServiceUnavailable(message)
        // Any code not in the list, such as 502, keeps its number inside OtherNetworkError.
        null -> NetworkError.OtherNetworkError(code, message)
    }
}
