package com.dortevik.callmanager

/**
 * Receives events raised by the native C++ layer.
 *
 * pjsip log is provided as ptrEventStringUtf8 pointer to a native buffer holding a UTF-8 string.
 */
interface CallManagerCSLBridge {
    /**
     * @param logLevel Native log level
     * @param ptrEventStringUtf8 Pointer to the pjsip log line
     */
    fun addDebugLogNative(logLevel: Int, ptrEventStringUtf8 : Long)

}
