/*
 * One-shot outputs that ThreadDetailsViewModel posts through setViewEffect for the screen to act
 * on, each carrying the contact or recipients it needs.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.viewmodel

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.mobile.viewmodelutils.Effect

sealed class ThreadDetailsViewEffect : Effect {
    class MakeCall(val contact: Contact) : ThreadDetailsViewEffect()
    class ShowContactDetails(val contact: Contact) : ThreadDetailsViewEffect()
    class OpenMessagingThread(val contact: Contact) : ThreadDetailsViewEffect()
    object ShowDeletingThreadConfirmation : ThreadDetailsViewEffect()
    /**
     * After initViewModel, the keys are unified phone numbers.
     */
    class StartAddMorePeopleMode(val recipients: Map<String, ContactModel>) : ThreadDetailsViewEffect()
}
