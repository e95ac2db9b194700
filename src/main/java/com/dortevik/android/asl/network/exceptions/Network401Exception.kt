package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 401 (Unauthorized). Built with a message only, the error code is 401 itself.
 */
class Network401Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 401
    }
}
