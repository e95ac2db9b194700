package com.dortevik.android.asl.messaging.delayed.api.models

/**
 * Actions on a scheduled message; value is the name the server takes.
 */
enum class DelayedMessageActions(val value: String) {
    SEND_NOW("send_now"),
    PAUSE("pause"),
    RESUME("resume")
}
