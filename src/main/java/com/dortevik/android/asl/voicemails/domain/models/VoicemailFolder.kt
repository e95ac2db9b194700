package com.dortevik.android.asl.voicemails.domain.models

/**
 * Kazoo voicemail folders: NEW is unheard, SAVED heard, DELETED in the bin.
 */
enum class VoicemailFolder(val value: String) {
    NEW("new"),
    SAVED("saved"),
    DELETED("deleted");

    companion object {
        fun fromValue(value: String?): VoicemailFolder =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NEW
    }
}
