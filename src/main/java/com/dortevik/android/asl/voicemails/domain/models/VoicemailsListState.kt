package com.dortevik.android.asl.voicemails.domain.models

import com.dortevik.android.asl.errorhandling.domain.Error

/**
 * One voicemail list: voicemails are the ones loaded so far, hasMore tells whether another page can
 * be loaded.
 */
sealed class VoicemailsListState {

    open val voicemails: List<VoicemailDomainModel>
        get() = emptyList()

    object NotInitialised : VoicemailsListState()

    data class Loading(override val voicemails: List<VoicemailDomainModel>) : VoicemailsListState()

    data class Loaded(override val voicemails: List<VoicemailDomainModel>, val hasMore: Boolean) : VoicemailsListState()

    data class LoadingError(val error: Error, override val voicemails: List<VoicemailDomainModel>) : VoicemailsListState()
}
