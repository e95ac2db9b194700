package com.dortevik.android.asl.faxes.v2.interactor.models

/**
 * A fax box the user reads: the user's own (USER) or one shared in the company (COMMON).
 * faxNumbers are the numbers that deliver faxes to it; unreadCount counts unread inbound faxes.
 */
data class FaxBoxDomainModel(
    val id: String,
    val name: String?,
    val faxNumbers: List<String>?,
    val unreadCount: Int,
    val type: Type
) {
    enum class Type {
        USER,
        COMMON
    }
}
