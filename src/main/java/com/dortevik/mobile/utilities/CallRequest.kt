package com.dortevik.mobile.utilities

/**
 * A call that is ready to be placed; AbsCallHelper runs it once the needed permissions are granted.
 */
interface CallRequest {
    fun makeCall()
}
