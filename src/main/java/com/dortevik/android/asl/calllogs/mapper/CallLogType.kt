package com.dortevik.android.asl.calllogs.mapper

/**
 * Direction of one call log entry as the screens show it.
 */
enum class CallLogType {
    INCOMING,
    OUTGOING,
    MISSED,
    INVALID
}

/**
 * Reads the type a call log entry carries ("incoming", "outgoing" or "missed", as the server
 * names it; case is ignored). A null or any other value is INVALID.
 */
fun String?.getCallLogType(): CallLogType = when {
    this.equals(TYPE_INCOMING, ignoreCase = true) -> CallLogType.INCOMING
    this.equals(TYPE_OUTGOING, ignoreCase = true) -> CallLogType.OUTGOING
    this.equals(TYPE_MISSED, ignoreCase = true) -> CallLogType.MISSED
    else -> CallLogType.INVALID
}

private const val TYPE_INCOMING = "incoming"
private const val TYPE_OUTGOING = "outgoing"
private const val TYPE_MISSED = "missed"
