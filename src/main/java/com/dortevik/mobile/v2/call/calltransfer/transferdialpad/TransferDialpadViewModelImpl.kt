/*
 * Turns dialpad actions into call transfers, new-call requests or screen navigation. The
 * constructor publishes Default, then initViewModel replaces it with Fetched carrying the
 * configured dialplan and records the picker type. A TransferCallAction first asks the event
 * receiver for a contact at that number; a match only publishes ContactIsInCall, otherwise the
 * number goes to processPhoneNumber, which ConfirmTransferAction reaches directly without that
 * check. processPhoneNumber then chooses the outcome from the picker type.
 */
package com.dortevik.mobile.v2.call.calltransfer.transferdialpad

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.mobile.v2.call.CallRouter
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment.ContactPickerType
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.ViewState
import javax.inject.Inject

class TransferDialpadViewModelImpl @Inject constructor(
    private val router: CallRouter,
    private val callInteractor: CallInteractor,
) : BaseViewModel<ViewState> (), TransferDialpadViewModel {

    private val serviceManager = ServiceManager.getInstance()
    private val configurationManager = serviceManager.getManager("configuration") as IConfigurationManager
    /**
     * Set only in initViewModel; reading it in processPhoneNumber before that throws
     * UninitializedPropertyAccessException, so initViewModel must run before any transfer or
     * confirm action.
     */
    private lateinit var pickerType: ContactPickerType
    private val eventReceiver = TransferDialpadEventReceiver()

    init {
        setViewState(TransferDialpadState.Default)
    }

    override fun initViewModel(type: ContactPickerType) {
        val dialplan = configurationManager.configuration.dialplan
        setViewState(TransferDialpadState.Fetched(dialplan))
        pickerType = type
    }

    override fun sendAction(action: TransferDialpadAction) {
        when (action) {
            is TransferDialpadAction.TransferCallAction -> {
                // A non-null result supplies the name put into ContactIsInCall; null means no
                // match, and the number is processed at once.
                val contact = eventReceiver.getCallPresence(action.phone)
                contact?.let {
                    setViewState(TransferDialpadState.ContactIsInCall(action.phone, contact.name))
                }?:run { processPhoneNumber(action.phone ) }
            }
            is TransferDialpadAction.ConfirmTransferAction -> processPhoneNumber(action.phone)
            TransferDialpadAction.PressBackAction -> router.closeTransferDialpadScreen()
            TransferDialpadAction.CloseClickAction -> router.closeContactPickerScreen()
        }
    }

    private fun processPhoneNumber(phone: String) {
        val isIsolatedExtensionEnabled = configurationManager.configuration.isIsolatedExtensionEnabled
        // With isolated extensions enabled, a number that ContactUtils treats as an extension
        // produces only a WrongNumberError effect, with no transfer, state change or navigation.
        if (isIsolatedExtensionEnabled && ContactUtils.isExtension(phone)) {
            setViewEffect(TransferDialpadViewEffect.WrongNumberError(phone))
        } else when (pickerType) {
            ContactPickerType.ToContact -> {
                callInteractor.transferToNumber(phone)
            }
            ContactPickerType.ToVoicemail -> {
                callInteractor.transferToVoicemail(phone)
            }
            ContactPickerType.AddNewCall -> {
                setViewState(TransferDialpadState.AddNewCall(phone))
                router.closeContactPickerScreen()

            }
            // Closes the picker, opens the attended transfer dialog and starts the attended call,
            // and only then publishes the number as AddNewCall.
            ContactPickerType.AttendedTransfer -> {
                router.closeContactPickerScreen()
                router.openAttendedTransferDialog()
                callInteractor.startTransferAttendedCall()
                setViewState(TransferDialpadState.AddNewCall(phone))
            }
            else -> {
            }
        }
    }

    /**
     * Clears the presence receiver when the view model is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        eventReceiver.clear()
    }
}
