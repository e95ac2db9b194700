/*
 * Request body model for creating or updating a spoken greeting; media_source defaults to "tts",
 * so callers set only the name, the text and voice, and the owner.
 */
package com.dortevik.android.asl.voicemail.greetings.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Creates or updates a spoken (text to speech) media document:
 * `{"data":{"name","media_source":"tts","streamable":true,"tts":{"text","voice"}}}`.
 */
data class TtsRequest(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("name")
        val name: String,
        @SerializedName("tts")
        val tts: Tts,
        @SerializedName("owner_id")
        val ownerId: String? = null,
        @SerializedName("media_source")
        val mediaSource: String = MEDIA_SOURCE_TTS,
        @SerializedName("streamable")
        val streamable: Boolean = true
    )

    /**
     * Tts is also the shape Gson fills when reading a media document's tts object, so both fields
     * may be null.
     */
    data class Tts(
        @SerializedName("text")
        val text: String?,
        @SerializedName("voice")
        val voice: String?
    )

    companion object {
        const val MEDIA_SOURCE_TTS = "tts"
    }
}
