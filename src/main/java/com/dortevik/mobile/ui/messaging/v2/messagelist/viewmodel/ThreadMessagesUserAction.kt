/*
 * Defines the closed set of actions on a message thread, so a when over them can be exhaustive.
 * Actions without data are singleton objects; the others are classes carrying messages, draft
 * text, or contacts with a thread identifier.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.messaging.Message
import com.dortevik.android.messaging.ThreadIdentifier

sealed class ThreadMessagesUserAction() {

    /**
     * Keeps the passed list reference as is; nothing is copied here.
     */
    class SendMessages(messages: List<Message>) : ThreadMessagesUserAction() {
        val messages: List<Message> = messages
    }

    object PinUnpinThread : ThreadMessagesUserAction()
    object RequestContacts : ThreadMessagesUserAction()
    object LoadMoreMessages : ThreadMessagesUserAction()
    object RefreshMessages : ThreadMessagesUserAction()
    class ChangeDraftMessage(val text: String) : ThreadMessagesUserAction()
    object TextFieldLostFocus : ThreadMessagesUserAction()
    class RestartThread(
        val contacts: java.util.HashMap<String, ContactModel>,
        val threadId: ThreadIdentifier,
        val draftText: String
    ) : ThreadMessagesUserAction()
}
