/*
 * One-shot effects sent to the threads screen. Only the navigate-to-thread effect carries data;
 * every other effect is a singleton object, so a check by type or identity is enough.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

import com.dortevik.android.asl.models.ThreadContainer
import com.dortevik.mobile.viewmodelutils.Effect

sealed class ThreadsViewEffect : Effect {
    /**
     * A plain class, not a data class, so two effects holding the same container are never equal.
     */
    class NavigateToThreadViewEffect(
        val threadContainer: ThreadContainer,
    ) : ThreadsViewEffect()

    object ConnectionErrorViewEffect : ThreadsViewEffect()
    object NewConversationViewEffect : ThreadsViewEffect()
    object ChangeBoxesPopupViewEffect : ThreadsViewEffect()
    object DismissBoxesPopupViewEffect : ThreadsViewEffect()
    object ThreadPinnedViewEffect : ThreadsViewEffect()
    object ThreadUnpinnedViewEffect : ThreadsViewEffect()
    object ShowMaximumPinnedThreadsLimitReachedViewEffect : ThreadsViewEffect()
    object ShowCannotMarkThreadAsUnreadEffect : ThreadsViewEffect()
    object GoToScheduledMessages : ThreadsViewEffect()
}
