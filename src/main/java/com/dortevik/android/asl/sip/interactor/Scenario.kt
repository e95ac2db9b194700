package com.dortevik.android.asl.sip.interactor

/**
 * A self-contained part of the call screen logic. It follows the screen's lifecycle and active-call
 * changes, handles the actions it lists, and reports through the interactor's result flow.
 */
interface Scenario {
    fun getActions(): Set<ScenarioAction>
    fun handle(action: ScenarioAction)
    fun onScreenStart()
    fun onScreenStop()
    fun onActiveCallChanged()

    /**
     * The interactor is going away; release whatever the scenario holds.
     */
    fun onCleared() {}
}

/**
 * Holds the callback results are sent through.
 */
abstract class BaseScenario(
    open val scenarioResultAction: (MviResult) -> Unit
) : Scenario {

    protected fun sendResult(result: MviResult) {
        scenarioResultAction(result)
    }
}
