/*
 * Places a SIP call through the call manager after storing the dialled number in preferences under
 * last_called_number.
 */
package com.dortevik.mobile.utilities

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager

class SipCallRequest(
    private val sipNumber: String,
    private val isAnonymousCall: Boolean
): CallRequest {

    /**
     * Both managers are fetched from ServiceManager on every access instead of being cached.
     */
    private val preferenceManager: IPreferenceManager
        get() {
            return ServiceManager.getInstance().getManager("preference") as IPreferenceManager
        }

    private val callManager: ICallManager
        get() {
            return ServiceManager.getInstance().getManager("call") as ICallManager
        }

    override fun makeCall() {
        // The number is saved before dialling, so it is recorded even if the call manager then
        // fails.
        preferenceManager.putString("last_called_number", sipNumber)
        callManager.makeCall(sipNumber, isAnonymousCall)
    }
}
