package com.dortevik.android.asl.voicemails.domain.models

import com.dortevik.android.asl.errorhandling.domain.Error

/**
 * One voicemail list: voicemails are the ones loaded so far, hasMore tells whether another page can
 * be loaded.
 */
sealed class VoicemailsListState {
    object NotInitialised : VoicemailsListState()

    data class Loading(val voicemails: List<VoicemailDomainModel>) : VoicemailsListState()

    data class Loaded(val voicemails: List<VoicemailDomainModel>, val hasMore: Boolean) : VoicemailsListState()

    data class LoadingError(val error: Error, val voicemails: List<VoicemailDomainModel>) : VoicemailsListState()

    fun getVoicemails(): List<VoicemailDomainModel> = when (this) {
        is NotInitialised -> emptyList()
        is Loading -> voicemails
        is Loaded -> voicemails
        is LoadingError -> voicemails
    }
}
