package com.dortevik.android.asl.voicemails.domain.manager.controllers

import com.dortevik.android.asl.voicemails.domain.VoicemailsRepository
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder

/**
 * The bin: deleted messages that can still be recovered.
 */
class DeletedVoicemailsController(repository: VoicemailsRepository) : VoicemailsListController(repository) {
    override val folders: Set<VoicemailFolder> = setOf(VoicemailFolder.DELETED)
}
