package com.dortevik.mobile.ui.settings.calling.v2.common

/**
 * What the destination picker chooses: an extension to ring, or the extension whose voicemail
 * box takes the call.
 */
enum class ContactSelectMode {
    EXTENSION_MODE,
    VOICEMAIL_MODE
}
