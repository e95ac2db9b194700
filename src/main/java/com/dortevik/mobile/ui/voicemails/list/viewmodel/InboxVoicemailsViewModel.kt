package com.dortevik.mobile.ui.voicemails.list.viewmodel

import com.dortevik.android.asl.voicemails.domain.models.VoicemailType

/**
 * The inbox of the selected box: new and saved voicemails, which can also be marked heard or
 * unheard.
 */
class InboxVoicemailsViewModel : BaseVoicemailsViewModel() {

    override val voicemailType = VoicemailType.INBOX

    /**
     * With any unheard voicemail among the selected ones, all of them are marked heard; otherwise
     * all are marked unheard, as the action's title says.
     */
    fun markSelectedVoicemailsClicked() {
        val markAsHeard = viewState.selectedVoicemails.isAnyNew()
        actOnSelected { ids -> if (markAsHeard) interactor.markAsHeard(ids) else interactor.markAsUnheard(ids) }
    }
}
