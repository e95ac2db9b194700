package com.dortevik.android.asl.contacts.factory

/**
 * The part of the app a contacts finder is built for; it decides which sources are searched and
 * which contact fields are read.
 */
enum class FinderType {
    CALL_LOGS,
    CALL_LOGS_DETAILS,
    CALL_RECORDINGS,
    CALL_PARK,
    VOICEMAILS,
    VOICEMAIL_DETAILS,
    FAXES,
    MESSAGES,
    MESSAGING_BOX,
    INCOMING_CALL,
    INCOMING_PUSH,
    INCEPTION_NUMBER,
    CONTACT_DETALS_PERSONAL,
    CONTACT_DETAILS_EXTENSION,
    CONTACT_DETAILS_SHARED
}
