/*
 * Call progress states, where parking and flipping carry their spot or duration.
 */
package com.dortevik.android.asl.sip.interactor

sealed class CallStatus {
    object Empty : CallStatus()
    object Transferring : CallStatus()
    object Connecting: CallStatus()
    data class Parking(val spot: Int) : CallStatus()
    data class Flipping(val flipMs: Long) : CallStatus()
}
