package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 500 (Internal Server Error). Built with a message only, the error code is 500 itself.
 */
class Network500Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 500
    }
}
