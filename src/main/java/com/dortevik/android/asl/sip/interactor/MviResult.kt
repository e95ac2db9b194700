package com.dortevik.android.asl.sip.interactor

import com.dortevik.android.asl.callrecording.CallRecordingState
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.models.CallRecordingAvailability
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.mappers.AudioConnectionQuality

/**
 * Everything the call interactor reports to the call screens. The set is closed: the active-call
 * view model handles every subtype in one when.
 */
sealed class MviResult {

    /**
     * The active call changed, or the active call's state changed.
     */
    data class ActiveCallChanged(
        val callSessionsInfo: CallSessionsInfo,
        val isAbleToPlaceCall: Boolean
    ) : MviResult()

    /**
     * Something changed in the sessions while the active call and its state stayed the same.
     */
    data class CallStatesChanged(
        val callSessionsInfo: CallSessionsInfo,
        val isAbleToPlaceCall: Boolean
    ) : MviResult()

    /**
     * Remote contacts by callId.
     */
    data class ContactInfoReceived(val contacts: Map<String, Contact>) : MviResult()

    /**
     * The number an outgoing call is made from, or isBlocked when the caller id is withheld.
     */
    data class ContactDataForOutgoingCallReceived(
        val isBlocked: Boolean,
        val outgoingCallerNumber: String
    ) : MviResult()

    /**
     * The own extension (user, ring group, queue …) an incoming call came in through.
     */
    data class ContactDataForInceptionNumberReceived(val extensionContact: Contact.Extension) : MviResult()

    object MultipleAudioOutputConnected : MviResult()

    object BluetoothPermissionExplanationNeeded : MviResult()

    data class AudioMediaOutputChanged(val callId: String, val audioDevice: AudioRoute) : MviResult()

    data class MuteChanged(val isOnMute: Boolean) : MviResult()

    data class CallStatusChanged(val callId: String, val status: CallStatus) : MviResult()

    data class TransferToNumber(val number: String) : MviResult()

    data class TransferToVoicemail(val ext: String) : MviResult()

    data class TransferResult(val callId: String, val isSuccess: Boolean) : MviResult()

    data class ParkingResult(val callId: String, val isSuccess: Boolean) : MviResult()

    data class FlippingResult(val callId: String, val isSuccess: Boolean) : MviResult()

    /**
     * Recording state by callId, with the account's recording availability.
     */
    data class RecordingResult(
        val recordingStates: Map<String, CallRecordingState>,
        val callRecordingAvailability: CallRecordingAvailability
    ) : MviResult()

    object RecordingActionFailed : MviResult()

    data class VoiceQualityChanged(val callId: String, val quality: AudioConnectionQuality) : MviResult()

    /**
     * Seconds the call has been connected.
     */
    data class CallDurationChanged(val callId: String, val duration: Long) : MviResult()
}
