package com.dortevik.android.asl.messaging

import com.dortevik.android.asl.errorhandling.domain.Error

/**
 * Why a conversation could not be marked unread.
 */
sealed class MarkThreadAsUnreadError : Error() {
    /** No message of the conversation could be marked. */
    object CannotMarkAsUnread : MarkThreadAsUnreadError()
}
