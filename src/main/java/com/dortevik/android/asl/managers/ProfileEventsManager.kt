package com.dortevik.android.asl.managers

import com.dortevik.android.asl.managers.interfaces.IManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Tells the parts of the app that depend on the active profile (role) that the user switched it.
 */
class ProfileEventsManager : IManager {

    private val profileChangedFlow = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Emits once each time the user switches to another profile.
     */
    val profileChanged: SharedFlow<Unit> = profileChangedFlow.asSharedFlow()

    fun notifyProfileChanged() {
        profileChangedFlow.tryEmit(Unit)
    }

    /**
     * Outlives logouts, since switching profiles logs the user out and in again.
     */
    override fun isPersistent(): Boolean = true

    override fun onCleared() {
    }
}
