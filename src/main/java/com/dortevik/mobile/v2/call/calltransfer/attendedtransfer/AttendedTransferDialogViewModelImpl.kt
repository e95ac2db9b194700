package com.dortevik.mobile.v2.call.calltransfer.attendedtransfer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.sip.activeCall
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.sip.interactor.MviResult
import com.dortevik.android.asl.sip.isConnected
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * An attended transfer: the call being transferred is on hold while the user talks to the target
 * on a second (consult) call. The transfer can be completed once the consult call is connected,
 * or cancelled, which ends the consult call. The dialog closes when the transfer has a result or
 * the consult call is gone.
 */
class AttendedTransferDialogViewModelImpl @Inject constructor(
    private val callInteractor: CallInteractor
) : ViewModel() {

    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    private val _isCompleteTransferEnabled = MutableLiveData(false)
    val isCompleteTransferEnabled: LiveData<Boolean>
        get() = _isCompleteTransferEnabled

    private val _isClosed = MutableLiveData(false)
    val isClosed: LiveData<Boolean>
        get() = _isClosed

    private var hasConsultCall = false

    init {
        viewModelScope.launch {
            callManager.callSessionsFlow.collect { onCallSessions(callManager.callSessionInfo) }
        }
        viewModelScope.launch {
            callInteractor.resultFlow.collect { result ->
                if (result is MviResult.TransferResult) {
                    close()
                }
            }
        }
    }

    fun completeTransfer() {
        if (_isCompleteTransferEnabled.value == true) {
            callInteractor.completeTransferAttendedCall()
        }
    }

    /**
     * The consult call is the active one while the transfer is set up.
     */
    fun cancelTransfer() {
        if (hasConsultCall) {
            callInteractor.endCall()
        }
        close()
    }

    private fun onCallSessions(sessions: CallSessionsInfo) {
        val callsCount = sessions.calls.size
        if (callsCount >= CALLS_IN_TRANSFER) {
            hasConsultCall = true
        } else if (hasConsultCall) {
            // The consult call ended or the transfer moved the calls away.
            close()
            return
        }
        _isCompleteTransferEnabled.value =
            callsCount >= CALLS_IN_TRANSFER && sessions.activeCall()?.isConnected() == true
    }

    private fun close() {
        if (_isClosed.value != true) {
            _isClosed.value = true
        }
    }

    private companion object {
        const val CALLS_IN_TRANSFER = 2
    }
}
