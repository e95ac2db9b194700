package com.dortevik.android.asl.blocklists.data.webapi.models

import com.google.gson.annotations.SerializedName

/**
 * Summary of every block list of an account: `{"data":[{"id","name"}]}`.
 */
data class BlockListsResponse(
    @SerializedName("data")
    val data: List<BlockList>?
) {
    data class BlockList(
        @SerializedName("id")
        val id: String?,
        @SerializedName("name")
        val name: String?
    )
}
