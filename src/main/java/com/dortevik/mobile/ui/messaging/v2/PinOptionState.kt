/*
 * Picks which pin action to offer for one thread or for a selection of threads: a pinned thread
 * gets UNPIN and an unpinned one gets PIN, while a list gets NONE when it mixes pinned and
 * unpinned threads.
 */
package com.dortevik.mobile.ui.messaging.v2

import com.dortevik.android.asl.models.ThreadContainer

enum class PinOptionState {

    PIN, UNPIN, NONE;

    companion object {

        @JvmStatic
        fun from(threadContainer: ThreadContainer) =
                when (threadContainer.thread.isPinned) {
                    true -> UNPIN
                    else -> PIN
                }

        @JvmStatic
        fun from(threads: List<ThreadContainer>) =
                when {
                    // An empty list passes both checks, and this one runs first, so an empty
                    // selection yields UNPIN.
                    onlyPinnedThreads(threads) -> UNPIN
                    onlyUnpinnedThreads(threads) -> PIN
                    else -> NONE
                }

        /**
         * Stops at the first unpinned thread and returns true for an empty list.
         */
        private fun onlyPinnedThreads(threads: List<ThreadContainer>): Boolean {
            threads.forEach {
                if (!it.thread.isPinned) {
                    return false
                }
            }
            return true
        }

        private fun onlyUnpinnedThreads(threads: List<ThreadContainer>): Boolean {
            threads.forEach {
                if (it.thread.isPinned) {
                    return false
                }
            }
            return true
        }
    }
}
