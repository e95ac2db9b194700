/*
 * Holds one snapshot of what the contact details screen shows: names, header action visibility,
 * favorite state, contact type, avatar, phone numbers, presence and refresh progress. It is typed
 * as a ViewState, and as a data class it gets copy() for changing single fields.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.ui.views.userpresence.PresenceStatus
import com.dortevik.mobile.v2.recent.view.calllog.data.ContactType
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * Data class equality compares all thirteen properties, including the contents of the numbers
 * list.
 */
data class ContactDetailsViewState(
    val contactName: ContactDetailsViewModel.ContactName,
    val contactRemoteName: String,
    val isEditVisible: Boolean,
    val isFavoriteVisible: Boolean,
    val isFavoriteSelected: Boolean,
    val isAddContactVisible: Boolean,
    val isMoreVisible: Boolean,
    val numbersSectionVisible: Boolean,
    val contactType: ContactType,
    val avatarData: AvatarData?,
    val numbers: ArrayList<NumberData>,
    val presenceStatus: PresenceStatus,
    val isRefreshingNumbers: Boolean
): ViewState
