package com.dortevik.android.asl.callrecording

/**
 * Recording state of one call. startTime is the wall-clock time (ms) at which the state was made
 * with isStarted, so a recording in progress always has one.
 */
data class CallRecordingState(
    val callId: String,
    val isStarted: Boolean,
    val startTime: Long? = if (isStarted) System.currentTimeMillis() else null
)
