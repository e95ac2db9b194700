package com.dortevik.android.asl.accountprefs.models

/**
 * Immediate call forwarding of the user: whether it is on, where calls go and when.
 */
data class CallForwardDomainModel(
    val enabled: Boolean,
    val callForwardType: CallForwardType,
    val mode: CallForwardMode = CallForwardMode.ALWAYS_ENABLED,
    val requireKeypress: Boolean = false
) {
    val isEnabled: Boolean
        get() = enabled

    /**
     * The number or extension calls go to; empty for the user's own voicemail.
     */
    val number: String
        get() = when (callForwardType) {
            is CallForwardType.ForwardingNumber -> callForwardType.number
            is CallForwardType.AnotherExtension -> callForwardType.number
            is CallForwardType.AnotherVoicemail -> callForwardType.number
            is CallForwardType.MyVoicemail -> ""
        }

    sealed class CallForwardType {
        /** An outside phone number. */
        data class ForwardingNumber(val number: String) : CallForwardType()

        /** The user's own voicemail box. */
        object MyVoicemail : CallForwardType()

        /** The voicemail box of another extension, by extension number. */
        data class AnotherVoicemail(val number: String) : CallForwardType()

        /** Another extension, by extension number. */
        data class AnotherExtension(val number: String) : CallForwardType()
    }

    enum class CallForwardMode {
        /** Every call is forwarded. */
        ALWAYS_ENABLED,

        /** Calls are forwarded only while none of the user's devices is registered. */
        OFFLINE_MODE
    }
}
