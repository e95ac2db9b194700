/*
 * Gson reads the owner-filtered box list into this model, which reports per-folder counts and,
 * unlike the account-wide model, has no shared flag.
 */
package com.dortevik.android.asl.voicemails.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * The user's own voicemail boxes: `{"data":[{"id","mailbox","name","owner_id","folders":{"new"}}]}`.
 */
data class KazooVoicemailsBoxModel(
    @SerializedName("data")
    val data: List<Data>
) {
    data class Data(
        @SerializedName("id")
        val id: String,
        @SerializedName("mailbox")
        val mailbox: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("owner_id")
        val owner_id: String,
        @SerializedName("folders")
        val folders: Folders?
    )

    /**
     * A box may come without folders, so Data.folders is nullable; saved is 0 when the key is
     * absent.
     */
    data class Folders(
        @SerializedName("new")
        val new: Int,
        @SerializedName("saved")
        val saved: Int = 0
    )
}
