package com.dortevik.android.asl.errorhandling.data

/**
 * HTTP status codes the app tells apart. The names match the [NetworkError][com.dortevik.android.asl.errorhandling.domain.NetworkError]
 * subclasses they turn into.
 */
enum class HttpErrorCodes(val code: Int) {
    BadRequest(400),
    Unauthorised(401),
    Forbidden(403),
    NotFound(404),
    RequestTimeout(408),
    LargeFile(413),
    TooManyRequests(429),
    InternalServerError(500),
    ServiceUnavailable(503);

    companion object {
        /** The entry for [code], or null when the code is not one of the listed ones. */
        @JvmStatic
        fun fromCode(code: Int): HttpErrorCodes? = values().firstOrNull { it.code == code }
    }
}
