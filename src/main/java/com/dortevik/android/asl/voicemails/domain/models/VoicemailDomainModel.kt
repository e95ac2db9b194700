package com.dortevik.android.asl.voicemails.domain.models

import com.dortevik.android.asl.models.Contact

/**
 * One voicemail message. voicemailId is its media id, date the time it was left (ms since the
 * epoch) and duration its length in ms.
 */
data class VoicemailDomainModel(
    val voicemailId: String,
    val vmBoxId: String,
    val remoteNumber: String,
    val remoteName: String?,
    val contact: Contact?,
    val date: Long,
    val duration: Long,
    val folder: VoicemailFolder,
    val isTranscribed: Boolean
) {
    val isNew: Boolean
        get() = folder == VoicemailFolder.NEW

    val isDeleted: Boolean
        get() = folder == VoicemailFolder.DELETED
}
