/*
 * Lists one-off effects the thread screen can emit, typed as Effect rather than ViewState like
 * ThreadMessagesState. Classes carry a flag or remote numbers; objects signal dialogs or the
 * outcome of sending a scheduled message.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

import com.dortevik.mobile.viewmodelutils.Effect

sealed class ThreadMessagesViewEffect : Effect {
    class ShowNotification(val show: Boolean) : ThreadMessagesViewEffect()
    class ShowThreadPinnedUnpinnedMessageEffect(val pinned: Boolean) : ThreadMessagesViewEffect()
    class ShowScheduledMessages(val remoteNumbers: List<String>) : ThreadMessagesViewEffect()

    object ShowInsufficientStorageErrorDialog : ThreadMessagesViewEffect()
    object ShowMaximumPinnedThreadsLimitReachedEffect : ThreadMessagesViewEffect()
    object ShowConnectionErrorDialog : ThreadMessagesViewEffect()
    object ScheduledMessageSendSuccess : ThreadMessagesViewEffect()
    object ScheduledMessageSendFailed : ThreadMessagesViewEffect()

}
