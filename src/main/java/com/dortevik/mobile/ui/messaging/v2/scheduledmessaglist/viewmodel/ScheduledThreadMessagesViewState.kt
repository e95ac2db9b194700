/*
 * Immutable state snapshot implementing ViewState that holds the refresh flag, the message items,
 * the current text and the contacts as ordered entries, which may be null.
 */
package com.dortevik.mobile.ui.messaging.v2.scheduledmessaglist.viewmodel

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel.MessageItemVO
import com.dortevik.mobile.viewmodelutils.ViewState
import java.util.LinkedList

data class ScheduledThreadMessagesViewState(
    val isRefreshing: Boolean,
    val messages: List<MessageItemVO>,
    val messageText: String,
    val sortedContacts: LinkedList<Map.Entry<String, ContactModel>>?,
): ViewState
