/*
 * A row that is either a section header (groupTitle, no contact) or a contact with its presence.
 */
package com.dortevik.mobile.ui.contacts.viewobjects

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.mobile.ui.views.userpresence.PresenceStatus

data class SearchResultVO(
    val contactModel: ContactModel?,
    val presenceStatus: PresenceStatus,
    val groupTitle: String?
)
