package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 503 (Service Unavailable). Built with a message only, the error code is 503 itself.
 */
class Network503Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 503
    }
}
