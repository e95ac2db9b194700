/*
 * Defines the one-off effects that the contact details view model emits for its view to act on.
 * They cover placing calls, opening messages, chat, fax, call recordings, contact editing, block
 * list and shared contacts screens, showing popup menus and snackbars, and reporting errors.
 * Object cases carry no data. Class cases carry what the receiving screen needs, such as a number
 * string, the numbers to act on, or the contact.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.recordings.domainmodels.RecordingWithContactDomainModel
import com.dortevik.mobile.v2.recent.view.calllog.data.NumberData
import com.dortevik.mobile.viewmodelutils.Effect
import java.util.HashMap

sealed class ContactDetailsEffect : Effect {
    class MakeCallEffect(val number: String) : ContactDetailsEffect()
    object ShowErrorEffect : ContactDetailsEffect()

    object OpenThreadMessagesEffect : ContactDetailsEffect()
    /**
     * The map of string keys to ContactModel is handed over as is; its keys are chosen where the
     * effect is built.
     */
    class OpenConcreteThreadEffect(
        val data: HashMap<String, ContactModel>
    ) : ContactDetailsEffect()

    class OpenChatEffect(
        val channelId: String,
        val name: String
    ) : ContactDetailsEffect()

    /**
     * Two separate objects let the view tell these two failures apart and show a distinct message
     * for each.
     */
    object ShowAllNotSharedNumbersAreBlockedErrorEffect : ContactDetailsEffect()
    object ShowAllNotBlockedNumbersAreSharedErrorEffect : ContactDetailsEffect()

    class ShowNotification(val type: SnackBarNotification) : ContactDetailsEffect()

    class OpenEditContact(val contactId: Long, val lookupKey: String?) : ContactDetailsEffect()
    class OpenAddContactToExisting(val number: String) : ContactDetailsEffect()
    class OpenAddContact(val number: String) : ContactDetailsEffect()

    object ShowAddToSharedContactsConfirmationEffect : ContactDetailsEffect()
    object ShowAddContactMenuPopupEfffect : ContactDetailsEffect()
    /**
     * The state of each of the three menu items is worked out before the popup is shown, so the
     * view only renders them.
     */
    class ShowMoreMenuPopupEffect(
        val addToSharedContactsMenuState: MenuItemState,
        val unblockMenuState: MenuItemState,
        val addToBlockListMenuState: MenuItemState,
    ) : ContactDetailsEffect()

    class OpenUnblockEffect(
        val numbers: List<NumberData>,
        val contactName: ContactDetailsViewModel.ContactName
    ) : ContactDetailsEffect()

    class OpenAddToSharedContactsEffect(
        val numbers: List<NumberData>,
        val contact: Contact
    ) : ContactDetailsEffect()

    class OpenAddToBlockListEffect(
        val numbers: List<NumberData>,
        val contactName: ContactDetailsViewModel.ContactName
    ) : ContactDetailsEffect()
    /**
     * The contact may be null, so the receiver must handle opening the fax screen without one.
     */
    class OpenSendFaxEffect(
        val contact: Contact?
    ) : ContactDetailsEffect()

    class OpenCallRecordingPlayer(val recording: RecordingWithContactDomainModel) : ContactDetailsEffect()
}
