/*
 * Holds one immutable snapshot of the threads screen: thread lists, offline, empty and paging
 * flags, refresh and pin state, and a scheduled-message count. The getters below derive control
 * visibility from these fields.
 */
package com.dortevik.mobile.ui.messaging.v2.threads.viewmodel

import com.dortevik.android.asl.models.ThreadContainer
import com.dortevik.mobile.ui.messaging.v2.PinOptionState
import com.dortevik.mobile.viewmodelutils.ViewState

data class ThreadsViewState(
    val threads: List<ThreadContainer>,
    val selectedThreads: List<ThreadContainer>,
    val isOffline: Boolean,
    val noContent: Boolean,
    val reasonDescriptionState: ReasonDescriptionState,
    val refreshingState: RefreshState,
    val loadingMore: Boolean,
    val pinState: PinOptionState,
    val isEnabledSwipeAndActionMenu: Boolean,
    val countScheduleMsgs: Int
) : ViewState {
    companion object {
        /**
         * Starts empty and offline-free, with refresh enabled and already refreshing, swipe and
         * action menu on, and a count of zero.
         */
        fun initialState() =
            ThreadsViewState(
                emptyList(),
                emptyList(),
                false,
                false,
                ReasonDescriptionState(false, null),
                RefreshState(true, true),
                false, PinOptionState.NONE,
                true, 0
            )
    }

    class ReasonDescriptionState(val isVisible: Boolean, val reasonType: ReasonType? = null) {

        enum class ReasonType {
            NOT_AVAILABLE,
            NOT_SUPPORTED
        }
    }

    class RefreshState(val isEnabled: Boolean, val isRefreshing: Boolean? = null)

    /**
     * Shown only while no reason description is visible and the device is online.
     */
    val fabVisibility
        get() = !reasonDescriptionState.isVisible && isOffline.not()

    /**
     * True only for a visible reason of NOT_AVAILABLE; NOT_SUPPORTED keeps it hidden.
     */
    val tryAgainVisibility
        get() = reasonDescriptionState.isVisible &&
                reasonDescriptionState.reasonType == ReasonDescriptionState.ReasonType.NOT_AVAILABLE

    /**
     * False for an empty selection; true once any selected thread has unread messages or is marked
     * unread.
     */
    val markAsReadVisibility
        get() = selectedThreads.any { it.thread.unreadCount > 0 || it.thread.isMarkedUnread }
}
