package com.dortevik.android.asl.messaging.delayed.models

import com.dortevik.android.messaging.ThreadIdentifier

/**
 * Event carrying an obtained delayed message summary (count of delayed messages)
 */
class DelayedMessagesSummaryObtainedEvent(
    val localNumber: String,
    val remoteNumbers: ThreadIdentifier?,
    val totalItems: Long
)
