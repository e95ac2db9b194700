/*
 * Immutable state for contact search, made of the grouped contact list plus user presence and
 * replaced via copy on each update.
 */
package com.dortevik.mobile.ui.contacts.search.viewmodel

import com.dortevik.android.asl.contacts.domain.GroupedContacts
import com.dortevik.android.asl.models.UsersPresenceDomainModel
import com.dortevik.mobile.viewmodelutils.ViewState

data class SearchContactsViewState(
    val groupedContacts: GroupedContacts,
    val usersPresence: UsersPresenceDomainModel
) : ViewState
