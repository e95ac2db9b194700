/*
 * Immutable model of the user's callflow in one of two shapes, simultaneous or ordered ringing,
 * each carrying shared CallFlowData. Every setter returns a new instance of the same subclass
 * through copy, so callers must keep the returned value. In the ordered shape, setRingTime also
 * rewrites each device rule's timeout.
 */
package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * How the user's own callflow rings the user's devices, and what happens to unanswered calls.
 */
sealed class CallFlowDetailsDomainModel {

    /**
     * withData swaps this for new settings but keeps the subclass and, for ordered ringing, its
     * device rules.
     */
    abstract val data: CallFlowData

    data class RingDevicesSimultaneously(
        override val data: CallFlowData
    ) : CallFlowDetailsDomainModel()

    data class RingDevicesInSpecificOrder(
        override val data: CallFlowData,
        val deviceOrderRulesList: List<DeviceOrderRule>
    ) : CallFlowDetailsDomainModel()

    /**
     * Only the forward type changes; ring time, screening and any device rules stay as they were.
     */
    fun set(forwardType: ForwardType): CallFlowDetailsDomainModel = withData(data.copy(forwardType = forwardType))

    /**
     * Ring time in seconds; in specific order every device gets it too.
     */
    fun setRingTime(time: Int): CallFlowDetailsDomainModel = when (this) {
        is RingDevicesSimultaneously -> copy(data = data.copy(ringsTimeout = time))
        is RingDevicesInSpecificOrder -> copy(
            data = data.copy(ringsTimeout = time),
            deviceOrderRulesList = deviceOrderRulesList.map { it.copy(timeout = time) }
        )
    }

    fun setCallScreening(callScreening: CallScreening): CallFlowDetailsDomainModel =
        withData(data.copy(callScreening = callScreening))

    private fun withData(newData: CallFlowData): CallFlowDetailsDomainModel = when (this) {
        is RingDevicesSimultaneously -> copy(data = newData)
        is RingDevicesInSpecificOrder -> copy(data = newData)
    }
}

data class CallFlowData(
    val callFlowId: String,
    val ringsTimeout: Int,
    val forwardType: ForwardType,
    val callScreening: CallScreening?
)
