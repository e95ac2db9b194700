package com.dortevik.mobile.ui.voicemails.list.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.voicemails.domain.models.VoicemailType
import kotlinx.coroutines.launch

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
        val ids = selectedIds()
        if (ids.isEmpty()) {
            return
        }
        clearSelection()
        viewModelScope.launch {
            val result = if (markAsHeard) interactor.markAsHeard(ids) else interactor.markAsUnheard(ids)
            if (result is Result.Failure) {
                setViewEffect(VoicemailsViewEffect.RequestErrorEffect)
            }
        }
    }
}
