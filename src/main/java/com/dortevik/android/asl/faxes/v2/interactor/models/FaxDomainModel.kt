package com.dortevik.android.asl.faxes.v2.interactor.models

import com.dortevik.android.asl.models.Contact

/**
 * One fax of a box. contactNumber and contactName are the other party's; date is ms since the
 * epoch. contact is filled in by the fax list interactor.
 */
data class FaxDomainModel(
    val id: String,
    val type: Type,
    val faxBoxId: String?,
    val contactNumber: String,
    val contactName: String?,
    val date: Long,
    val pages: Int,
    val status: String?,
    val isUnread: Boolean
) {
    var contact: Contact? = null

    enum class Type {
        INBOX,
        SENT
    }
}
