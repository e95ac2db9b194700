package com.dortevik.android.asl.models.webapi

/**
 * Whether a company number is in a call right now, as derived from the account's channels.
 */
enum class InCallPresence {
    Default,
    InCall
}
