/*
 * Enumerates the actions a user can trigger on the contact details screen as one sealed hierarchy,
 * so a when over it can be exhaustive. Actions that need no data are singleton objects; the rest
 * are data classes carrying the phone number, the selected numbers or the call entry concerned.
 */
package com.dortevik.mobile.v2.contactdetails.view

import com.dortevik.mobile.v2.recent.view.calllog.data.CallsData
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData

sealed class ContactDetailsUserAction {
    object AddNewContactClicked : ContactDetailsUserAction()
    object AddNewContactToExistingClicked : ContactDetailsUserAction()
    object AddToSharedContactsClicked : ContactDetailsUserAction()
    object AddToSharedContactsConfirmed : ContactDetailsUserAction()
    object EditClicked : ContactDetailsUserAction()
    object FavoriteClicked : ContactDetailsUserAction()
    object UnblockClicked : ContactDetailsUserAction()
    object AddToBlockListClicked : ContactDetailsUserAction()
    object MoreMenuClicked : ContactDetailsUserAction()
    object AddContactMenuClicked : ContactDetailsUserAction()
    data class NumberAddedToSharedContacts(val number: String) : ContactDetailsUserAction()
    /**
     * Carries the chosen numbers together with needToBlock, the flag that tells the handler which
     * of two treatments to apply to them.
     */
    data class ProcessSelectedNumbers(val numbers: List<NumberData>, val needToBlock: Boolean) : ContactDetailsUserAction()
    data class MakeCallClicked(val number: String) : ContactDetailsUserAction()
    data class SendMessageClicked(val number: String) : ContactDetailsUserAction()
    data class SendFaxClicked(val number: String) : ContactDetailsUserAction()
    data class CallRecordingClicked(val data: CallsData) : ContactDetailsUserAction()
}
