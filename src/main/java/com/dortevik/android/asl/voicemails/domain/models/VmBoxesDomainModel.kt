package com.dortevik.android.asl.voicemails.domain.models

/**
 * A voicemail box: new is the count of unheard messages, vmBoxNumber the mailbox number.
 */
data class VmBoxesDomainModel(
    val id: String,
    val vmBoxNumber: String,
    val new: Int,
    val name: String,
    val type: VmBoxType,
    val ownerId: String? = null
) {
    val vmBoxId: String
        get() = id

    val boxName: String
        get() = name
}
