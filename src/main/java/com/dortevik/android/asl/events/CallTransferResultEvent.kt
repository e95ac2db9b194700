package com.dortevik.android.asl.events

/**
 * The native call manager finished transferring a call: whether the call with this id was
 * transferred.
 */
class CallTransferResultEvent(
    val callId: String,
    val transferred: Boolean
)
