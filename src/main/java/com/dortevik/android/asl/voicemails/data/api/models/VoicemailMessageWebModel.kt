package com.dortevik.android.asl.voicemails.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * One message of a box. timestamp is in Gregorian seconds, length in ms.
 */
data class VoicemailMessageWebModel(
    @SerializedName("media_id")
    val mediaId: String?,
    @SerializedName("caller_id_name")
    val callerIdName: String?,
    @SerializedName("caller_id_number")
    val callerIdNumber: String?,
    @SerializedName("timestamp")
    val timestamp: Long?,
    @SerializedName("length")
    val length: Long?,
    @SerializedName("folder")
    val folder: String?,
    @SerializedName("transcription")
    val transcription: Transcription?
)

/**
 * A page of messages: `{"data":[...],"next_start_key"}`.
 */
data class VoicemailMessagesResponse(
    @SerializedName("data")
    val data: List<VoicemailMessageWebModel?>?,
    @SerializedName("next_start_key")
    val nextStartKey: String?
)

data class VoicemailMessageResponse(
    @SerializedName("data")
    val data: VoicemailMessageWebModel?
)

/**
 * Moves messages to a folder, or names the messages to delete: `{"data":{"folder","messages":[ids]}}`.
 */
data class VoicemailMessagesRequest(
    @SerializedName("data")
    val data: Data
) {
    data class Data(
        @SerializedName("messages")
        val messages: List<String>,
        @SerializedName("folder")
        val folder: String? = null
    )
}
