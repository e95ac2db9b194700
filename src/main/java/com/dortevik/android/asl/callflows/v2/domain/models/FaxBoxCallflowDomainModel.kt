package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * A callflow that delivers calls to a fax box.
 */
data class FaxBoxCallflowDomainModel(
    val id: String,
    val name: String,
    val numbers: List<String>,
    val ownerId: String?
)
