package com.dortevik.callmanager

// receives events raised by the native C++ layer; implemented by CallManagerImpl
interface CallManagerNativeListener {
    fun onRegState(registered: Boolean, errorCode: Int, errorDescription: String?)
    /**
     * Identifiers may be null and reach CallManagerListener unchanged.
     */
    fun onNewIncomingCall(callId: String?, phoneNumber: String?, callerName: String?, sipInceptionNum: String?)
}
