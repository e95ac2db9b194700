package com.dortevik.android.asl.network.exceptions

/**
 * A web request reached the server and failed there, either with an HTTP error status or with an
 * error in the response body.
 *
 * [errorCode] is the code the server reported (the Kazoo "error"/"status" value, or the HTTP
 * status when the body has none); [UNKNOWN_ERROR_CODE] when there is none at all.
 * [errorCause] is an optional server-side cause detail.
 */
open class NetworkException : Exception {

    val errorCode: Int

    var errorCause: String? = null

    constructor(message: String?) : super(message) {
        errorCode = UNKNOWN_ERROR_CODE
    }

    constructor(errorCode: Int, message: String?) : super(message) {
        this.errorCode = errorCode
    }

    override fun toString(): String =
        "${javaClass.simpleName}(errorCode=$errorCode, message=$message, errorCause=$errorCause)"

    companion object {
        const val UNKNOWN_ERROR_CODE = -1
    }
}
