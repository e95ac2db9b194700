package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

/**
 * Body of the hero users request (`accounts/{account_id}/hero`). Without revisions the server
 * answers with every user of the account; with the revisions the app holds (user id to revision)
 * it answers only with users that changed, and with no data for users that are gone.
 */
class HeroUsersPostModel(
    idsWithRevisions: Map<String, String>? = null
) {
    @SerializedName("data")
    val data: Data = Data(idsWithRevisions)

    data class Data(
        @SerializedName("revisions")
        val revisions: Map<String, String>?
    )
}
