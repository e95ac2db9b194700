package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 400 (Bad Request). Built with a message only, the error code is 400 itself.
 */
class Network400Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 400
    }
}
