/*
 * Exposes each feature toggle as a StateFlow, so collectors get the current value at once and
 * every later change. Templates come as one MessagingTemplatesFlags value. Voicemail can be read
 * here but has no setter in IFeatureManagerEmitter.
 */
package com.dortevik.android.asl.managers.interfaces

import kotlinx.coroutines.flow.StateFlow

interface IFeatureManagerObserver {
    fun isVoicemailEnabled(): StateFlow<Boolean>
    fun isSharedListEditEnabled(): StateFlow<Boolean>
    fun isChatsEnabled(): StateFlow<Boolean>
    fun isFaxesEnabled(): StateFlow<Boolean>
    fun isRecordingEnabled(): StateFlow<Boolean>
    fun isMessagingEnabled(): StateFlow<Boolean>
    fun getMessagingTemplatesFlags(): StateFlow<MessagingTemplatesFlags>
    fun isRingSpecificOrderEnabled(): StateFlow<Boolean>
    fun isBlockListsEnabled(): StateFlow<Boolean>
    fun isCallScreeningEnabled(): StateFlow<Boolean>
    fun isCellularEnabled(): StateFlow<Boolean>

    /**
     * Asks the implementation to refresh the toggles; the new values arrive through the flows
     * above.
     */
    fun requestUpdate()
}
