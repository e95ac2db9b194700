package com.dortevik.mobile.ui.player

import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.dortevik.mobile.ui.base.media.player.PlayerWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * The one media player of the app. A player screen shows it expanded; when that screen is
 * dismissed without closing the player, playback goes on in a mini player shown in each
 * activity's sliding panel, until the player is closed.
 */
object PlayerController {

    private val playerWrapperDelegate = lazy { PlayerWrapper() }

    /**
     * Created on first use, since it reaches the audio manager through ServiceManager.
     */
    val playerWrapper: PlayerWrapper by playerWrapperDelegate

    private val _state = MutableStateFlow<PlayerState>(PlayerState.Closed)
    val state: StateFlow<PlayerState> = _state

    /**
     * Screens that asked to hide the mini player while they are started.
     */
    private val hidingScreens = MutableStateFlow<Set<Int>>(emptySet())

    /**
     * [data] is what the player plays, for example a recording; the mini player uses it to open
     * the full player again.
     */
    fun expand(data: Any) {
        _state.value = PlayerState.Expanded(data)
    }

    /**
     * Keeps playback going in the mini player. Does nothing when the player is closed.
     */
    fun minimize() {
        when (val current = _state.value) {
            is PlayerState.Expanded -> _state.value = PlayerState.Minimized(current.data)
            else -> Unit
        }
    }

    /**
     * Stops playback and hides the mini player everywhere.
     */
    fun close() {
        if (playerWrapperDelegate.isInitialized()) {
            playerWrapper.clear()
        }
        _state.value = PlayerState.Closed
    }

    /**
     * Hides the mini player while [fragment]'s screen asks for it and shows it again when the
     * same fragment passes true.
     */
    fun setPlayerContainerVisibility(fragment: Fragment, isVisible: Boolean) {
        val key = System.identityHashCode(fragment)
        hidingScreens.value = if (isVisible) hidingScreens.value - key else hidingScreens.value + key
    }

    /**
     * Shows [slidingPanel] while the player is minimized and no started screen hides it. The panel
     * holds the mini player (MiniPlayerFragment, declared in the layout). Collection stops with
     * [scope].
     */
    fun subscribeToMiniPlayer(scope: CoroutineScope, slidingPanel: View) {
        scope.launch {
            combine(_state, hidingScreens) { state, hiding ->
                state is PlayerState.Minimized && hiding.isEmpty()
            }.collect { isShown ->
                slidingPanel.isVisible = isShown
            }
        }
    }

    sealed class PlayerState {
        object Closed : PlayerState()
        class Expanded(val data: Any) : PlayerState()
        class Minimized(val data: Any) : PlayerState()
    }
}
