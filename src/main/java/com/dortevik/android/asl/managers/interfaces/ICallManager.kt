/*
 * Extends the common call contract with transfers, call parking, hold-state lookup and call
 * flipping. It also publishes events as shared flows of pairs whose first element is a String and
 * whose second is a transfer result, an audio route or a connection quality. The Boolean-returning
 * operations report success to the caller.
 */
package com.dortevik.android.asl.managers.interfaces

import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.models.mappers.AudioConnectionQuality
import com.dortevik.android.asl.sip.CallManagerContactsFinder
import com.dortevik.callmanager.HoldState

import kotlinx.coroutines.flow.SharedFlow

interface ICallManager : ICommonCallManager {

    val contactsFinder: CallManagerContactsFinder?

    fun transferCallToVoicemail(extension: String?): Boolean
    fun transferCallToNumber(number: String): Boolean
    fun transferAttendeeCallToActiveCall(attendeeCallId: String): Boolean

    fun cancelCellularCall()
    fun getHoldState(callId: String): HoldState?

    fun getParkedSlotDialNumber(parkingSlotId: Int): String
    fun parkCall(parkingSlotId: Int): Boolean

    fun flipCall(callId: String)

    val isLibraryBuildDebug: Boolean

    val callTransferFlow: SharedFlow<Pair<String, Boolean>>
    val callAudioRouteFlow: SharedFlow<Pair<String, AudioRoute>>
    val connectionQualityFlow: SharedFlow<Pair<String, AudioConnectionQuality>>
}
