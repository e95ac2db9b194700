/*
 * Builds the state of the call-transfer dialog and routes its choices to other screens. Start-up
 * seeds one TransfersEnabledVO from the isolated-extension setting, then two coroutines keep it up
 * to date from the call-session flow and the voicemail feature flow. The dialog observes this
 * value through getTransfersEnabled. Every open method except the own-voicemail one goes through
 * callRouter, so setRouter must run before any of them.
 */
package com.dortevik.mobile.v2.call.calltransfer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.FeatureManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.call.CallSessionsInfo
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.mobile.v2.call.CallRouter
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import javax.inject.Inject
import kotlinx.coroutines.launch

class CallTransferDialogViewModelImpl @Inject constructor(
    private val callInteractor: CallInteractor,
): ViewModel(), CallTransferDialogViewModel {

    companion object {
        private const val TAG = "CallTransferDialogViewModelImpl"
    }

    private val serviceManager = ServiceManager.getInstance()

    /**
     * Each manager is looked up by a string key and cast. A missing or mismatched manager fails
     * here, when the view model is built.
     */
    private val configurationManager = serviceManager.getManager("configuration") as IConfigurationManager
    private val accountManager = serviceManager.getManager("account") as IAccountManager
    private val callManager = serviceManager.getManager("call") as ICallManager
    private val featureManager = serviceManager.getManagerV2("feature_manager") as FeatureManager

    private val transfersEnabled = MutableLiveData<TransfersEnabledVO>()

    private lateinit var callRouter: CallRouter

    init {
        val isIsolated = configurationManager.configuration.isIsolatedExtensionEnabled
        // The value is seeded before either collector is launched, which is what makes the `!!`
        // reads in the collectors and in processCallSessionInfo hold.
        getTransfersEnabled().value = TransfersEnabledVO(
            !isIsolated,
            !isIsolated
        )
        viewModelScope.launch {
            callManager.callSessionsFlow.collect { processCallSessionInfo(it) }
        }
        viewModelScope.launch {
            featureManager.isVoicemailEnabled().collect { isVoicemailEnabled ->
                getTransfersEnabled().value =
                    getTransfersEnabled().value!!.copy(voicemailTransfer = isVoicemailEnabled)
            }
        }
    }

    override fun getTransfersEnabled() = transfersEnabled

    /**
     * Attended transfer is on only when exactly one call session exists; for example, two sessions
     * give false. The value is written only when the flag changes, so repeated emissions with the
     * same count do not notify observers again.
     */
    internal fun processCallSessionInfo(callSessionsInfo: CallSessionsInfo) {
        val attendedTransfer = callSessionsInfo.calls.size == 1
        with(getTransfersEnabled().value to attendedTransfer) {
            if (second != this.first!!.attendedTransfer) {
                getTransfersEnabled().value =
                    this.first!!.copy(attendedTransfer = attendedTransfer)
            }
        }
    }

    override fun openAttendedTransferDialog() {
        callRouter.closeCallTransferDialog()
        callRouter.openContactPickerScreen(ContactPickerFragment.ContactPickerType.AttendedTransfer)
    }

    override fun openCallToExtension() {
        callRouter.closeCallTransferDialog()
        callRouter.openContactPickerScreen(ContactPickerFragment.ContactPickerType.ToContact)
    }

    /**
     * This transfers straight to the current account's extension without closing the dialog or
     * opening a picker. It does nothing when there is no current account.
     */
    override fun openCallToMyVoicemail() {
        accountManager.currentAccount?.let { account ->
            callInteractor.transferToVoicemail(account.extension)
        }
    }

    override fun openCallToAnotherVoicemail() {
        callRouter.closeCallTransferDialog()
        callRouter.openContactPickerScreen(ContactPickerFragment.ContactPickerType.ToVoicemail)
    }

    /**
     * Calling any open method that uses callRouter before this throws, because the property is
     * lateinit.
     */
    override fun setRouter(router: CallRouter) {
        callRouter = router
    }
}
