package com.dortevik.android.asl.sip.interactor

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Owns the result flow and passes the screen lifecycle, active-call changes and scenario actions on
 * to the scenarios. Subclasses must not rely on scenarios during construction of this class.
 */
abstract class BaseCallInteractor : CallInteractor {

    /**
     * No replay: a screen that starts later gets the current state through onScreenStart. The
     * buffer keeps emitters from suspending while a collector is busy.
     */
    protected val _resultFlow = MutableSharedFlow<MviResult>(extraBufferCapacity = RESULT_BUFFER_CAPACITY)

    override val resultFlow: SharedFlow<MviResult>
        get() = _resultFlow.asSharedFlow()

    protected abstract val scenarios: List<Scenario>

    override fun onScreenStart() {
        scenarios.forEach { it.onScreenStart() }
    }

    override fun onScreenStop() {
        scenarios.forEach { it.onScreenStop() }
    }

    override fun onCleared() {
        scenarios.forEach { it.onCleared() }
    }

    protected fun onActiveCallChanged() {
        scenarios.forEach { it.onActiveCallChanged() }
    }

    /**
     * Every scenario that lists the action handles it.
     */
    protected fun handleScenarioAction(action: ScenarioAction) {
        scenarios.filter { action in it.getActions() }.forEach { it.handle(action) }
    }

    private companion object {
        const val RESULT_BUFFER_CAPACITY = 64
    }
}
