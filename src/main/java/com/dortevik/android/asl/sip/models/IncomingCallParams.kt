package com.dortevik.android.asl.sip.models

/**
 * Values that only the push or the native incoming-call report carries (the extension the call
 * came in through, the caller's display name and a distinctive ringtone), kept per callId so later
 * state updates do not lose them.
 */
data class IncomingCallParams(
    val inceptionNumber: String?,
    val remoteName: String?,
    val distinctiveRingtoneUrl: String?
)
