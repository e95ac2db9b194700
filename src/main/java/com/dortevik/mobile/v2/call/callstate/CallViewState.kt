package com.dortevik.mobile.v2.call.callstate

import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.interactor.CallStatus
import com.dortevik.callmanager.CallState
import com.dortevik.callmanager.HoldState
import com.dortevik.mobile.v2.call.connection.Connection
import com.dortevik.mobile.v2.call.explanation.CallExplanation
import com.dortevik.mobile.viewmodelutils.ViewState

sealed class CallViewState : ViewState {

    /**
     * One row of the call list.
     *
     * @property duration seconds the call has been connected, or -1 when it has no running timer
     */
    data class CallData(
        val callId: String,
        val number: String,
        val remoteName: String? = null,
        val callerContact: Contact? = null,
        val isIncoming: Boolean = false,
        val isAnonymous: Boolean = false,
        val callState: CallState = CallState.NEW,
        val holdState: HoldState = HoldState.PROCESSING,
        val callStatus: CallStatus = CallStatus.Empty,
        val duration: Long = -1,
        val isMerged: Boolean = false
    )

    /**
     * The outgoing/active call screen. The screen has three layouts: outgoing while the active call
     * is still being set up, active once it is connected, and merged while calls are joined; the
     * to… functions switch the buttons for a layout and keep everything else.
     */
    data class OutgoingActiveCallViewState(
        val mode: Mode = Mode.OUTGOING,
        val callsList: List<CallData> = emptyList(),
        val activeCallId: String? = null,
        val isMerged: Boolean = false,
        val isAbleToPlaceCall: Boolean = false,
        val muteState: ButtonState = ButtonState.Enabled,
        val holdState: ButtonState = ButtonState.Disabled,
        val swapState: ButtonState = ButtonState.Hidden,
        val transferState: ButtonState = ButtonState.Disabled,
        val callActionsState: ButtonState = ButtonState.Disabled,
        val mergeState: ButtonState = ButtonState.Hidden,
        val audioState: AudioButtonState = AudioButtonState(true, AudioDevice.PHONE),
        val isDialpadActive: Boolean = false,
        val isActionsDialogActive: Boolean = false,
        val dialPadState: DialpadState = DialpadState.Hidden,
        val callExplanation: CallExplanation? = null,
        val connectionQuality: Connection = Connection.UNKNOWN
    ) : CallViewState() {

        /**
         * The row of the active call, if it is in the list.
         */
        val activeCallData: CallData? = callsList.firstOrNull { it.callId == activeCallId }

        /**
         * The active call is one of the merged calls.
         */
        val isActiveMerge: Boolean = isMerged && activeCallData?.isMerged == true

        /**
         * Same as dialPadState, under the name the fragment reads.
         */
        val dialpadState: DialpadState
            get() = dialPadState

        fun toOutgoing(): OutgoingActiveCallViewState = copy(
            mode = Mode.OUTGOING,
            holdState = ButtonState.Disabled,
            swapState = ButtonState.Hidden,
            transferState = ButtonState.Disabled,
            callActionsState = ButtonState.Disabled,
            isDialpadActive = false,
            isActionsDialogActive = false,
            dialPadState = DialpadState.Hidden,
            connectionQuality = Connection.UNKNOWN
        )

        fun toActive(): OutgoingActiveCallViewState = copy(
            mode = Mode.ACTIVE,
            swapState = ButtonState.Enabled,
            transferState = ButtonState.Enabled,
            callActionsState = ButtonState.Enabled,
            isDialpadActive = true,
            isActionsDialogActive = true
        )

        /**
         * Joined calls can't be held, transferred or parked one by one.
         */
        fun toMerged(): OutgoingActiveCallViewState = copy(
            mode = Mode.MERGED,
            holdState = ButtonState.Disabled,
            swapState = ButtonState.Disabled,
            transferState = ButtonState.Disabled,
            callActionsState = ButtonState.Disabled,
            isDialpadActive = true,
            isActionsDialogActive = false
        )

        enum class Mode {
            OUTGOING,
            ACTIVE,
            MERGED
        }

        companion object {
            fun outgoing(): OutgoingActiveCallViewState = OutgoingActiveCallViewState().toOutgoing()
        }
    }
}
