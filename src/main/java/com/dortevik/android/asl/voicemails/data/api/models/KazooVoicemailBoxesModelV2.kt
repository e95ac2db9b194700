/*
 * Gson reads the account-wide box list into this model. Every box field is nullable, so a box that
 * lacks any key still parses, and the mapping code must supply the defaults.
 */
package com.dortevik.android.asl.voicemails.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * Voicemail boxes the user can read, own and shared:
 * `{"data":[{"id","owner_id","mailbox","name","messages":{"new"},"is_shared"}]}`.
 */
data class KazooVoicemailBoxesModelV2(
    @SerializedName("data")
    val data: List<VoicemailBox>
) {
    data class VoicemailBox(
        @SerializedName("id")
        val id: String?,
        @SerializedName("owner_id")
        val ownerId: String?,
        @SerializedName("mailbox")
        val mailbox: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("messages")
        val messages: Messages?,
        @SerializedName("is_shared")
        val isShared: Boolean?
    )

    /**
     * Holds only the count of new messages.
     */
    data class Messages(
        @SerializedName("new")
        val new: Int?
    )
}
