/*
 * Enumerates message delivery states, separating retryable from non-retryable errors and pending
 * deletes.
 */
package com.dortevik.mobile.ui.messaging.v2.messagelist.viewmodel

enum class State {
    CREATED,
    SENT,
    DELIVERED,
    READ,
    ERROR_RETRY,
    ERROR_NON_RETRY,
    PENDING,
    PENDING_DELETE,
}
