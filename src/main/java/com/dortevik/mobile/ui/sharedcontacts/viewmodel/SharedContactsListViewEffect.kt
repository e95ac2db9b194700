package com.dortevik.mobile.ui.sharedcontacts.viewmodel

import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.viewmodelutils.Effect

/**
 * One-off actions of the shared contacts tab.
 */
sealed class SharedContactsListViewEffect : Effect {
    object ShowAddContactsInstructionsViewEffect : SharedContactsListViewEffect()
    object ShowErrorViewEffect : SharedContactsListViewEffect()
    class ShowContactDetailsViewEffect(val contact: Contact) : SharedContactsListViewEffect()
    object ShowAddToSharedContactsViewEffect : SharedContactsListViewEffect()
    object ShowAddToSharedContactsConfirmationViewEffect : SharedContactsListViewEffect()
    class ShowAddToSharedContactsSucceededViewEffect(val number: String) : SharedContactsListViewEffect()
}
