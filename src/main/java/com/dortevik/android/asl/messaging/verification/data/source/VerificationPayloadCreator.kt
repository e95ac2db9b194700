/*
 * Builds the request body sent with both verification calls, always with the same fixed
 * application value.
 */
package com.dortevik.android.asl.messaging.verification.data.source

import com.dortevik.android.asl.messaging.verification.data.api.models.VerificationPayload

internal object VerificationPayloadCreator {
    fun create(): VerificationPayload {
        return VerificationPayload(application = "ooma_enterprise")
    }
}
