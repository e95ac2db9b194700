package com.dortevik.android.asl.managers.interfaces

import kotlinx.coroutines.flow.StateFlow

interface IFeatureManagerObserver {
    /**
     * Voicemail has no setter in IFeatureManagerEmitter.
     */
    val isVoicemailEnabled: StateFlow<Boolean>
    val isSharedListEditEnabled: StateFlow<Boolean>
    val isChatsEnabled: StateFlow<Boolean>
    val isFaxesEnabled: StateFlow<Boolean>
    val isRecordingEnabled: StateFlow<Boolean>
    val isMessagingEnabled: StateFlow<Boolean>
    val messagingTemplatesFlags: StateFlow<MessagingTemplatesFlags>
    val isRingSpecificOrderEnabled: StateFlow<Boolean>
    val isBlockListsEnabled: StateFlow<Boolean>
    val isCallScreeningEnabled: StateFlow<Boolean>
    val isCellularEnabled: StateFlow<Boolean>

    fun requestUpdate()
}
