package com.dortevik.android.asl.blocklists.domain.models

/**
 * The numbers of one block list, as the server stores them, and the id of that list.
 */
data class BlockListDomainModel(
    val blockedNumbers: List<String>,
    val blockListId: String
)
