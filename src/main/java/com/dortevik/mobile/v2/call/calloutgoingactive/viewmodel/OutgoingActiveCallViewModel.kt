package com.dortevik.mobile.v2.call.calloutgoingactive.viewmodel

import androidx.lifecycle.LiveData
import com.dortevik.mobile.ui.views.stopview.CallRecordingController
import com.dortevik.mobile.v2.call.calloutgoingactive.view.UserAction
import com.dortevik.mobile.v2.call.callstate.CallViewState
import com.dortevik.mobile.v2.call.callstate.RecordState

/**
 * What the outgoing/active call screen and its actions sheet see of the view model.
 */
interface OutgoingActiveCallViewModel {

    val callRecordingController: CallRecordingController

    val recordState: LiveData<RecordState>

    /**
     * Whether call park is offered to this account.
     */
    val parkingState: LiveData<Boolean>

    fun handle(action: UserAction)

    fun viewStates(): LiveData<CallViewState.OutgoingActiveCallViewState>
}
