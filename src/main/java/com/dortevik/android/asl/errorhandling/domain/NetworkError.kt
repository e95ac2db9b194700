package com.dortevik.android.asl.errorhandling.domain

/**
 * The server answered with an HTTP error. Each subclass stands for one status code; the message
 * is the one the server (or the HTTP layer) gave, if any.
 */
sealed class NetworkError(val message: String?) : Error() {

    /** 400 */
    class BadRequest(message: String?) : NetworkError(message)

    /** 401 */
    class Unauthorised(message: String?) : NetworkError(message)

    /** 403 */
    class Forbidden(message: String?) : NetworkError(message)

    /** 404 */
    class NotFound(message: String?) : NetworkError(message)

    /** 408 */
    class RequestTimeout(message: String?) : NetworkError(message)

    /** 413 */
    class LargeFile(message: String?) : NetworkError(message)

    /** 429 */
    class TooManyRequests(message: String?) : NetworkError(message)

    /** 500 */
    class InternalServerError(message: String?) : NetworkError(message)

    /** 503 */
    class ServiceUnavailable(message: String?) : NetworkError(message)

    /** Any other code, kept as it came. */
    class OtherNetworkError(val code: Int, message: String?) : NetworkError(message)

    override fun toString(): String = "${javaClass.simpleName}(message=$message)"
}
