package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * A callflow of the account as listed: type is the kind of target it serves ("user",
 * "ring_group", "shared_voicemail_box", ...).
 */
data class CallFlowDomainModel(
    val id: String,
    val name: String,
    val numbers: List<String>,
    val ownerId: String?,
    val type: String
)
