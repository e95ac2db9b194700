/*
 * Closed set of actions passed to OutgoingActiveCallViewModel.handle; every case but
 * DialToneAction is a singleton object.
 */
package com.dortevik.mobile.v2.call.calloutgoingactive.view

/**
 * What the user does on the outgoing/active call screen and its actions sheet.
 */
sealed class UserAction {
    object MuteAction : UserAction()
    object AudioAction : UserAction()
    object OpenDialpadAction : UserAction()
    object CloseDialpadAction : UserAction()
    /**
     * The only case with data; as a data class, two actions with the same dialTone are equal, so
     * separate taps of one key produce equal values.
     */
    data class DialToneAction(val dialTone: Int) : UserAction()
    object EndCallAction : UserAction()
    object HoldAction : UserAction()
    object MergeCallsAction : UserAction()
    object PersistentCallRecordingAction : UserAction()
    object OpenTransferDialogAction : UserAction()
    object CloseTransferAction : UserAction()
    object CloseCallAction : UserAction()
    object FlipAction : UserAction()
    object NewCallAction : UserAction()
    object ParkAction : UserAction()
    object SwapAction : UserAction()
    object ToggleCallRecordingAction : UserAction()
}
