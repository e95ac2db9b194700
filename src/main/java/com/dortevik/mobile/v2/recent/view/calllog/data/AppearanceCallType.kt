package com.dortevik.mobile.v2.recent.view.calllog.data

/**
 * How a group of calls with one contact is marked in the recents list.
 */
enum class AppearanceCallType {
    MISSED,
    INCOMING,
    OUTGOING,
    INCOMING_OUTGOING,
    INVALID
}
