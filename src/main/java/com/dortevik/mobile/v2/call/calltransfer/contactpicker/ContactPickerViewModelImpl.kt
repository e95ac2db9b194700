/*
 * Builds the contact picker's single ContactListState from the picker type, the active call's
 * remote number, favorites, configuration and shared-contacts availability, and turns picker
 * actions into CallRouter navigation. initViewModel stores the picker type in a lateinit field
 * that sendAction and getShowOnlyUsers read, so it must run first; calling sendAction before it
 * throws UninitializedPropertyAccessException. The call, favorites and configuration managers are
 * fetched once, when the view model is constructed.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactpicker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker
import com.dortevik.android.asl.favorites.domain.FavoritesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.sip.interactor.CallInteractor
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.mobile.v2.call.CallRouter
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.ViewState
import javax.inject.Inject
import kotlinx.coroutines.launch

class ContactPickerViewModelImpl @Inject constructor(
    private val callInteractor: CallInteractor,
    internal val router: CallRouter
) : BaseViewModel<ViewState>(), ContactPickerViewModel {

    companion object {
        const val TAG = "ContactPickerViewModelImpl"
        private const val FIRST_TAB_INDEX = 0
        private const val SECOND_TAB_INDEX = 1
    }

    private val serviceManager = ServiceManager.getInstance()
    private val callManager: ICallManager =
        serviceManager.getManager("call") as ICallManager
    private val favoritesManager: FavoritesManager =
        serviceManager.getManagerV2("favorites_manager") as FavoritesManager
    private val configurationManager: IConfigurationManager =
        serviceManager.getManager("configuration") as IConfigurationManager

    override val contactPickerState =
        MutableLiveData<ContactPickerState>(ContactPickerState.Default)

    private lateinit var pickerType: ContactPickerFragment.ContactPickerType

    override fun initViewModel(type: ContactPickerFragment.ContactPickerType) {
        pickerType = type
        val activeCall: CallInfoContaiter? = callManager.activeCall
        val remoteNumber: String? = activeCall?.callInfo?.remoteNumber

        // Collects the interactor's result flow for the view model's lifetime and discards each
        // value; collection is cancelled with viewModelScope when the view model is cleared.
        viewModelScope.launch {
            callInteractor.resultFlow.collect { }
        }

        // Computed once per initViewModel call. For example, with no active call the caller
        // extension is an empty string, and with isolated extensions enabled the company tab is
        // hidden.
        contactPickerState.value = ContactPickerState.ContactListState(
            showOnlyUsers = getShowOnlyUsers(),
            callerExt = remoteNumber ?: "",
            defaultTabIndex = getDefaultTabIndex(),
            showCompanyTab = !getIsIsolatedExtensionEnabled(),
            showSharedTab = BookContactsAvailabilityChecker.isAvailable()
        )
    }

    /**
     * Only voicemail transfer restricts the list to users. This when is an exhaustive expression
     * over the four picker types, so adding a type requires a branch here.
     */
    private fun getShowOnlyUsers(): Boolean = when (pickerType) {
        ContactPickerFragment.ContactPickerType.ToVoicemail -> true
        ContactPickerFragment.ContactPickerType.ToContact -> false
        ContactPickerFragment.ContactPickerType.AttendedTransfer -> false
        ContactPickerFragment.ContactPickerType.AddNewCall -> false
    }

    override fun sendAction(action: ContactPickerAction) {
        when (action) {
            ContactPickerAction.OpenDialpad -> router.openCallTransferDialpad(pickerType)
            ContactPickerAction.OpenContactSearch -> router.openContactSearchScreen(pickerType)
            ContactPickerAction.Close -> router.closeContactPickerScreen()
        }
    }

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Reads the favorites flow's current value once rather than observing it: with no favorites,
     * tab index 1 is selected first; otherwise index 0.
     */
    private fun getDefaultTabIndex(): Int {
        val favorites = favoritesManager.getAllFavoritesFlow().value
        return if (favorites.isEmpty()) SECOND_TAB_INDEX else FIRST_TAB_INDEX
    }

    private fun getIsIsolatedExtensionEnabled(): Boolean {
        val configuration = configurationManager.getConfiguration()
        return configuration.isIsolatedExtensionEnabled
    }
}
