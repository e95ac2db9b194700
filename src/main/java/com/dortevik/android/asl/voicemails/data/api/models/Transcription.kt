package com.dortevik.android.asl.voicemails.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Transcription of a voicemail: `{"text","result"}`; result is "success" when text holds it.
 */
data class Transcription(
    @SerializedName("text")
    val text: String?,
    @SerializedName("result")
    val result: String?
) {
    val isSuccessful: Boolean
        get() = result.equals(SUCCESS, ignoreCase = true)

    companion object {
        private const val SUCCESS = "success"
    }
}
