package com.dortevik.mobile.ui.voicemails.list.viewmodel

import com.dortevik.android.asl.voicemails.domain.models.VoicemailType

/**
 * The deleted voicemails of the selected box, which can be recovered to the inbox.
 */
class DeletedVoicemailsViewModel : BaseVoicemailsViewModel() {

    override val voicemailType = VoicemailType.DELETED

    fun recoverSelectedVoicemailsClicked() = actOnSelected { ids -> interactor.recover(ids) }
}
