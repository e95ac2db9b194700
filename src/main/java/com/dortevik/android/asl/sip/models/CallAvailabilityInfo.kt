package com.dortevik.android.asl.sip.models

/**
 * Whether calls can be registered with the system Telecom service. UNKNOWN until the first check
 * has finished.
 */
enum class CallAvailabilityInfo {
    UNKNOWN,
    AVAILABLE,
    NOT_AVAILABLE
}
