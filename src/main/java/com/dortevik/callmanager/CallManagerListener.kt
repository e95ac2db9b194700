/*
 * Callback contract for registration-state changes and new incoming calls with caller details.
 */
package com.dortevik.callmanager

interface CallManagerListener {
    fun onRegState(registered: Boolean, errorCode: Int, errorDescription: String?)
    fun onNewIncomingCall(callId: String?, phoneNumber: String?, callerName: String?, sipInceptionNum: String?)
}
