package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * Whether callers are asked to announce themselves before the call rings, and which callers.
 */
data class CallScreening(
    val isEnabled: Boolean,
    val callScreeningType: CallScreeningType
) {
    sealed class CallScreeningType(val value: String) {
        object AllCalls : CallScreeningType("all_calls")

        /** Only callers whose number is not among the company's or the user's contacts. */
        object UnknownCalls : CallScreeningType("unknown_calls")

        companion object {
            fun fromValue(value: String?): CallScreeningType =
                if (value == UnknownCalls.value) UnknownCalls else AllCalls
        }
    }
}
