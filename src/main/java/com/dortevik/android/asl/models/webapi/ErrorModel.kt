package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * The outcome fields a Kazoo answer carries beside its data: "status" ("success" or "error"),
 * and on failure the error code and message. Answers that report failures in their body extend it.
 */
open class ErrorModel {

    @SerializedName("status")
    var status: String? = null

    /** Error code; Kazoo sends it as a string such as "404". */
    @SerializedName("error")
    var error: String? = null

    @SerializedName("message")
    var message: String? = null
}
