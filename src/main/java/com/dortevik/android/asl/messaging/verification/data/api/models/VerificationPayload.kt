package com.dortevik.android.asl.messaging.verification.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the MFA token requests: the application the code is for.
 */
data class VerificationPayload(
    @SerializedName("application")
    val application: String
)
