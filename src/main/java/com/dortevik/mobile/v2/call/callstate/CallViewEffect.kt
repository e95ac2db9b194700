/*
 * Events the call screen acts on once. All are singleton objects except ActiveCallTimerTick, which
 * carries the duration as text ready to show.
 */
package com.dortevik.mobile.v2.call.callstate

import com.dortevik.mobile.viewmodelutils.Effect

/**
 * One-off events of the active call screen.
 */
sealed class CallViewEffect : Effect {
    object ShowAudioPopup : CallViewEffect()
    object ShowBluetoothPermissionExplanationDialog : CallViewEffect()
    data class ActiveCallTimerTick(val duration: String) : CallViewEffect()
    object ShowCallTransferErrorDialog : CallViewEffect()
    object ShowCallParkingErrorDialog : CallViewEffect()
    object ShowCallTransferSuccess : CallViewEffect()
    object ShowCallFlippingErrorDialog : CallViewEffect()
    object CallRecordingActionFailed : CallViewEffect()
}
