package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import com.dortevik.android.asl.models.ContactModel
import com.dortevik.mobile.ui.messaging.v2.PinOptionState
import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * copy() is shallow: derived states share one contactsMap instance, so mutating it changes every
 * copy.
 */
data class ThreadMessagesState(
    val loadingState: LoadingState,
    val messages: List<MessageItemVO>,
    val contactsMap: HashMap<String, ContactModel>,
    val pinMenuState: PinOptionState,
    val isOnPause: Boolean,
    val draftText: String,
    val scheduledInfo: ScheduledMessagesInfo?,
) : ViewState
