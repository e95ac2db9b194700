package com.dortevik.host

import android.os.Bundle
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTelecomManager

/**
 * The phone's Telecom as Android answers, where Robolectric's differs: an incoming call is
 * permitted unless an emergency call is in progress (Robolectric has no Telecom service to ask and
 * always says no), and the connection service gets the extras that the app gave for the call
 * (Robolectric hands on the whole request). Registered in robolectric.properties.
 */
@Implements(TelecomManager::class)
class ShadowTelecom : ShadowTelecomManager() {
    @Implementation
    protected fun isIncomingCallPermitted(phoneAccountHandle: PhoneAccountHandle?): Boolean =
        phoneAccountHandle != null && !isInEmergencyCall()

    @Implementation
    override fun addNewIncomingCall(phoneAccount: PhoneAccountHandle?, extras: Bundle?) {
        val callExtras = extras?.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS)?.let { Bundle(it) }
        callExtras?.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS,
            extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS))
        super.addNewIncomingCall(phoneAccount, callExtras ?: extras)
    }
}
