package com.dortevik.android.asl.voicemail.greetings.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * A media document as the media endpoints return it: `{"data":{"id","name","media_source","tts"}}`.
 */
data class GreetingDescription(
    @SerializedName("data")
    val greetingData: GreetingData
)

/**
 * media_source is "upload", "recording" or "tts"; tts holds the text and voice of a spoken one.
 */
data class GreetingData(
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String?,
    @SerializedName("media_source")
    val mediaSource: String?,
    @SerializedName("owner_id")
    val ownerId: String?,
    @SerializedName("tts")
    val tts: TtsRequest.Tts?
)

/**
 * A page of the user's media: `{"data":[...],"next_start_key"}`.
 */
data class GreetingsListResponse(
    @SerializedName("data")
    val data: List<GreetingData?>?,
    @SerializedName("next_start_key")
    val nextStartKey: String?
)
