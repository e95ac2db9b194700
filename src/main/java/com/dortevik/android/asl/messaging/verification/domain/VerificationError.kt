package com.dortevik.android.asl.messaging.verification.domain

import com.dortevik.android.asl.errorhandling.domain.Error

/**
 * Errors of the messaging verification (MFA) code check.
 */
sealed class VerificationError : Error() {
    /** The server rejected the entered code. */
    object InvalidCode : VerificationError()
}
