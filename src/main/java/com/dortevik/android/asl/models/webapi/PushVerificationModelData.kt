package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * Request of a test push (`accounts/{account_id}/ooma_push/send`) to the installs of the given
 * SIP account, in the given language.
 */
data class PushVerificationModelData(
    @SerializedName("locale")
    val locale: String?,
    @SerializedName("bundle_id")
    val bundleId: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("payload")
    val payload: Payload,
    /** SIP account name the push is addressed to. */
    @SerializedName("account")
    val account: String?
)
