package com.dortevik.android.asl.events

import com.dortevik.android.asl.models.ThreadContainer

/**
 * Sealed class representing the result of pinning or unpinning threads.
 *
 * Instances of this class are used to notify about the success or failure
 * of pin/unpin thread operations.
 *
 * @property requestId A unique identifier for the request related to this result event.
 */
sealed class PinUnpinThreadsResultEvent(
    val requestId: String
) {

    /**
     * Represents an event indicating that the maximum limit of pinned threads has been reached.
     *
     * @param requestId The unique identifier for the request related to this error.
     */
    class MaximumLimitReachedError(requestId: String) : PinUnpinThreadsResultEvent(requestId)


    /**
     * Represents an event indicating that threads have been successfully pinned or unpinned.
     *
     * @property threads The affected thread list.
     * @property pinned Indicates whether the [threads] have been pinned (true) or unpinned (false).
     * @param requestId The unique identifier for the request related to this success.
     */
    class SuccessfullyPinUnpin(
        val threads: List<ThreadContainer>,
        val pinned: Boolean,
        requestId: String
    ) : PinUnpinThreadsResultEvent(requestId)
}
