package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 408 (Request Timeout). Built with a message only, the error code is 408 itself.
 */
class Network408Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 408
    }
}
