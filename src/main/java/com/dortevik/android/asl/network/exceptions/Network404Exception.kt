package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 404 (Not Found). Built with a message only, the error code is 404 itself.
 */
class Network404Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 404
    }
}
