package com.dortevik.mobile.ui.voicemails.player

import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.network.models.ConnectionQuality

/**
 * Follows the connection while the player is open: when the connection comes back after being
 * lost, a transcription that failed to load is requested again. Never returns; the caller's
 * scope ends it.
 */
suspend fun ConnectivityManager.listenToNetworkStatusLoop(viewModel: VoicemailPlayerViewModel) {
    var wasConnectionLost = false
    connectivityStateFlow.collect { quality ->
        val isConnectionLost = quality == ConnectionQuality.ABSENT
        if (wasConnectionLost && !isConnectionLost &&
            viewModel.transcriptionState.value == TranscriptionState.ErrorAndReloadOption
        ) {
            viewModel.reloadDetails()
        }
        wasConnectionLost = isConnectionLost
    }
}
