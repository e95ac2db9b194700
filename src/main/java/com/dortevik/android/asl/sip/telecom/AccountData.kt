package com.dortevik.android.asl.sip.telecom

/**
 * The current account as Telecom sees it: the phone account is labelled with the display name and
 * addressed by the SIP login (the login when there is none).
 */
data class AccountData(
    val login: String?,
    val displayName: String?,
    val sipLogin: String?
)
