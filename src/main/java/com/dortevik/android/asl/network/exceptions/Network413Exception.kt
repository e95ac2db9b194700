package com.dortevik.android.asl.network.exceptions

/**
 * HTTP 413 (Payload Too Large). Built with a message only, the error code is 413 itself.
 */
class Network413Exception : NetworkException {

    constructor(message: String?) : super(HTTP_CODE, message)

    constructor(errorCode: Int, message: String?) : super(errorCode, message)

    companion object {
        const val HTTP_CODE = 413
    }
}
