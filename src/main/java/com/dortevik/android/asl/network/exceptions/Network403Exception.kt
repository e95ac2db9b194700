package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 403 (Forbidden). Built with a message only, the error code is 403 itself.
 */
class Network403Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 403
    }
}
