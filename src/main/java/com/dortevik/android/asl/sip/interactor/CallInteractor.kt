/*
 * Declares the operations a call screen asks of the call layer. Most report their outcome through
 * resultFlow rather than a return value.
 */
package com.dortevik.android.asl.sip.interactor

import com.dortevik.android.asl.managers.audio.IMediaManager
import kotlinx.coroutines.flow.SharedFlow

interface CallInteractor {
    val resultFlow: SharedFlow<MviResult>
    fun onScreenStart()
    fun onScreenStop()
    fun onCleared()

    fun setAudio(mediaOutput: IMediaManager.MediaOutput)
    fun mute()
    fun isOnMute(): Boolean

    fun hold(isHold: Boolean)
    fun toggleAudio()
    fun mergeCall()
    /**
     * Unlike most actions here, this one reports its outcome directly as a Boolean.
     */
    fun swapCalls(): Boolean
    fun sendDtmf(dialTone: Int)
    fun flipCall()
    fun endCall()
    fun endCall(callId: String)
    fun parkCall(slotNumber: Int)
    suspend fun flipCallByWebRequest()
    suspend fun toggleRecording()

    fun startTransferAttendedCall()
    fun completeTransferAttendedCall()
    fun transferToVoicemail(ext: String)
    fun transferToNumber(number: String)
}
