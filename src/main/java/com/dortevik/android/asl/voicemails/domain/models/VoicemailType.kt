package com.dortevik.android.asl.voicemails.domain.models

/**
 * The two voicemail lists: INBOX holds new and saved messages, DELETED the ones in the bin.
 */
enum class VoicemailType {
    INBOX,
    DELETED
}
