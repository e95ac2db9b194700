package com.dortevik.android.asl.voicemails.domain.models

/**
 * PERSONAL boxes belong to the user, SHARED ones to a group the user is in.
 */
enum class VmBoxType {
    PERSONAL,
    SHARED,
    UNKNOWN;

    companion object {
        fun fromName(name: String?): VmBoxType = values().firstOrNull { it.name == name } ?: UNKNOWN
    }
}
