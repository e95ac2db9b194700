/*
 * Lists the delayed message states, each paired with its lowercase wire string.
 */
package com.dortevik.android.asl.messaging.delayed.api.models

internal enum class DelayedMessageState (val state: String){
    PENDING("pending"),
    STOPPED("stopped"),
    COMPLETED("completed"),
    FAILED("failed"),
    DELETED("deleted");
}
