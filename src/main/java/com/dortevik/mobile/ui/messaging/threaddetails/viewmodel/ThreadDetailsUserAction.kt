/*
 * Inputs the thread details screen sends to ThreadDetailsViewModel.handle; the class cases carry
 * the Contact acted on.
 */
package com.dortevik.mobile.ui.messaging.threaddetails.viewmodel

import com.dortevik.android.asl.models.Contact

sealed class ThreadDetailsUserAction {
    object RequestContacts : ThreadDetailsUserAction()
    object AddRecipients : ThreadDetailsUserAction()
    object DeleteThread : ThreadDetailsUserAction()
    /**
     * Only logs a screen view and produces no effect.
     */
    object LogScreenStarted : ThreadDetailsUserAction()
    class MakeCall(val contact: Contact) : ThreadDetailsUserAction()
    class ShowContactDetails(val contact: Contact) : ThreadDetailsUserAction()
    class ShowMessagingThreadForContact(val contact: Contact) : ThreadDetailsUserAction()
}
