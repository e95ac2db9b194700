package com.dortevik.android.asl.contacts.domain.extension

/**
 * Kind of a company extension. string is the type name the server uses for it.
 */
enum class ExtensionType(val string: String) {
    USER("user"),
    RING_GROUP("ring_group"),
    VR("virtual_receptionist"),
    CONFERENCE("conference"),
    SHARED_VM_BOX("shared_voicemail_box"),
    PAGING_GROUP("page_group"),
    CALL_QUEUE("call_queue"),
    SHARED_EXTERNAL_LINE("shared_external_line");

    companion object {
        /**
         * Case-insensitive; temporal routes count as VR, and a null, empty or unknown type as USER.
         */
        @JvmStatic
        fun parse(type: String?): ExtensionType {
            val value = type?.trim()?.lowercase() ?: return USER
            return when (value) {
                "temporal_route", "vr" -> VR
                "paging_group" -> PAGING_GROUP
                else -> values().firstOrNull { it.string == value || it.name.lowercase() == value } ?: USER
            }
        }
    }
}
