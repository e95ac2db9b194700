package com.dortevik.android.asl.sip

import com.dortevik.callmanager.CallManagerImpl
import com.dortevik.callmanager.CallManagerNativeWrapper
import com.dortevik.callmanager.CallManagerWrapper

/**
 * Hands out the native call manager. Touching CallManagerNativeWrapper loads the crypto, ssl and
 * CallManager libraries, so nothing here runs before the first call needs the stack.
 */
class CallManagerNativeWrapperProvider private constructor() {

    /**
     * A new wrapper over a new native handle on each call; LibraryCallManager keeps the one it
     * creates for the lifetime of the SipService.
     */
    fun createWrapper(): CallManagerWrapper = CallManagerImpl(CallManagerNativeWrapper())

    val isLibraryBuildDebug: Boolean
        get() = CallManagerNativeWrapper.isDebugBuild()

    companion object {
        private val provider by lazy { CallManagerNativeWrapperProvider() }

        @JvmStatic
        fun getInstance(): CallManagerNativeWrapperProvider = provider
    }
}
