/*
 * Passes each pending-message state emitted by the flow straight to the fragment's
 * updateComposerView, with no filtering.
 */
package com.dortevik.mobile.ui.chat

import com.dortevik.mobile.ui.chat.multimedia.presenter.PendingMessageViewModel

import kotlinx.coroutines.flow.FlowCollector

class PendingMessageCollector(private val fragment: ThreadMessagesFragment) :
    FlowCollector<PendingMessageViewModel.PendingMessageData> {
    override suspend fun emit(value: PendingMessageViewModel.PendingMessageData) {
        fragment.updateComposerView(value)
    }
}
