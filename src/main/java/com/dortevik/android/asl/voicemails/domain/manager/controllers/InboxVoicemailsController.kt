/*
 * The inbox list of the selected box, loaded and paged by its base class.
 */
package com.dortevik.android.asl.voicemails.domain.manager.controllers

import com.dortevik.android.asl.voicemails.domain.VoicemailsRepository
import com.dortevik.android.asl.voicemails.domain.models.VoicemailFolder

/**
 * The inbox: new and saved messages.
 */
class InboxVoicemailsController(repository: VoicemailsRepository) : VoicemailsListController(repository) {
    /**
     * Pages are filtered to these, so a message marked heard stays here.
     */
    override val folders: Set<VoicemailFolder> = setOf(VoicemailFolder.NEW, VoicemailFolder.SAVED)
}
