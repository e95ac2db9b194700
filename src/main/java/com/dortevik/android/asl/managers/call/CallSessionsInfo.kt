package com.dortevik.android.asl.managers.call

import com.dortevik.android.asl.sip.models.CallInfoContaiter

/**
 * Snapshot of all current calls and the id of the active one; null when no call is active.
 */
data class CallSessionsInfo(
    val calls: List<CallInfoContaiter>,
    val activeCallId: String?
)
