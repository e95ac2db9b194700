/*
 * Drives the media section of the recent screen by seeding a view state with defaults and then
 * launching eight coroutines in viewModelScope, each collecting one MediaInteractor flow and
 * copying a single field into the state. Each collector replaces viewState with a copy that
 * changes only its own field, so counters and visibility flags update independently. Taps on the
 * section are passed through handle to NavigationRouter. Collection stops when viewModelScope is
 * cancelled.
 */
package com.dortevik.mobile.v2.recent.viewmodel.media

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.calllogs.interactor.MediaInteractor
import com.dortevik.mobile.v2.recent.NavigationRouter
import com.dortevik.mobile.v2.recent.view.media.MediaUserAction
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MediaViewModel(
    private val mediaInteractor: MediaInteractor,
    private val router: NavigationRouter
) : BaseViewModel<MediaViewState>() {

    init {
        // These defaults show until the matching flows emit: voicemail and chats start visible,
        // faxes and recording start hidden, and all counts start at zero. The state is assigned
        // before any collector launches because every collector copies from viewState.
        viewState = MediaViewState(
            voicemailVisible = true,
            voicemailCount = 0,
            faxesVisible = false,
            faxesCount = 0,
            chatsVisible = true,
            chatsCount = 0,
            recordingVisible = false,
            recordsCount = 0
        )
        // Each flow runs in its own coroutine, so a flow that never emits does not hold back the
        // others, and the launch order does not decide which emission is applied first.
        collectVoicemailsCounters()
        collectFaxesCounters()
        collectChatsCounters()
        collectRecordsCounters()

        subscribeOnChatsFeatureAvailability()
        subscribeOnFaxesFeatureAvailability()
        subscribeOnRecordingFeatureAvailability()
        subscribeOnVoicemailsFeatureAvailability()
    }

    fun handle(action: MediaUserAction) {
        // Each action leads to one router call, and the view state is left unchanged.
        when (action) {
            MediaUserAction.FaxesClickedAction -> openFaxesScreen()
            MediaUserAction.RecordingClickedAction -> openRecordingScreen()
            MediaUserAction.VoicemailClickedAction -> openVoicemailScreen()
            MediaUserAction.ChatsClickedAction -> openChatsScreen()
        }
    }

    private fun collectVoicemailsCounters() {
        viewModelScope.launch {
            mediaInteractor.getVoicemailCount().collect {
                viewState = viewState.copy(voicemailCount = it)
            }
        }
    }

    private fun subscribeOnVoicemailsFeatureAvailability() {
        viewModelScope.launch {
            mediaInteractor.getIncludeVoicemailsToRecentFlow().collect {
                viewState = viewState.copy(voicemailVisible = it)
            }
        }
    }

    private fun collectFaxesCounters() {
        viewModelScope.launch {
            mediaInteractor.getFaxesCount().collect {
                viewState = viewState.copy(faxesCount = it)
            }
        }
    }

    private fun collectChatsCounters() {
        viewModelScope.launch {
            mediaInteractor.getChatsUnreadCount().collect {
                // The unread count arrives as a Long and is capped before narrowing, so
                // 3_000_000_000 becomes Int.MAX_VALUE instead of wrapping to -1_294_967_296.
                viewState = viewState.copy(chatsCount = (if (it > Int.MAX_VALUE.toLong()) Int.MAX_VALUE else it.toInt()))
            }
        }
    }

    private fun subscribeOnFaxesFeatureAvailability() {
        viewModelScope.launch {
            mediaInteractor.isFaxesEnabled().collect {
                viewState = viewState.copy(faxesVisible = it)
            }
        }
    }

    private fun subscribeOnChatsFeatureAvailability() {
        viewModelScope.launch {
            mediaInteractor.isChatsEnabled().collect {
                viewState = viewState.copy(chatsVisible = it)
            }
        }
    }

    private fun collectRecordsCounters() {
        viewModelScope.launch {
            mediaInteractor.getRecordsCount().collect {
                viewState = viewState.copy(recordsCount = it)
            }
        }
    }

    private fun subscribeOnRecordingFeatureAvailability() {
        viewModelScope.launch {
            mediaInteractor.isRecordingEnabled().collect {
                viewState = viewState.copy(recordingVisible = it)
            }
        }
    }

    /**
     * handle calls this without arguments, so the router always receives null args from this
     * class.
     */
    private fun openVoicemailScreen(args: Bundle? = null) {
        router.openVoicemailScreen(args)
    }

    private fun openFaxesScreen() {
        router.openFaxesScreen()
    }

    private fun openChatsScreen() {
        router.openChatsScreen()
    }

    private fun openRecordingScreen() {
        router.openRecordingScreen()
    }
}
