package com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel.CallForwardType
import com.dortevik.android.asl.callflows.v2.domain.CallForwardInteractor
import com.dortevik.android.asl.callflows.v2.domain.CallHandlingInteractor
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowType
import com.dortevik.android.asl.models.Contact
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The current call forwarding destination. The state follows the forwarding model held by the
 * call handling manager for as long as the view model lives; the user's call handling (forwarding
 * and the account's callflows) is read from the server when the screen opens.
 */
class CallForwardDestinationViewModel : BaseViewModel<CallForwardDestinationViewState>() {

    val callForwardInteractor = CallForwardInteractor()
    private val callHandlingInteractor = CallHandlingInteractor()

    init {
        viewState = CallForwardDestinationViewState()
        viewModelScope.launch(Dispatchers.IO) { callHandlingInteractor.getCallFlow() }
        viewModelScope.launch {
            callForwardInteractor.getCallForwardState()
                .collect(CallForwardStateCollector<CallForwardDestinationViewState>(this@CallForwardDestinationViewModel))
        }
    }

    /** The extensions (or voicemail boxes) that calls can be forwarded to, the user's own left out. */
    fun extensions(type: CallFlowType): List<Contact.Extension> = callHandlingInteractor.getExtensionContacts(type)

    /** Forwards calls to [type]. */
    fun select(type: CallForwardType) {
        viewModelScope.launch { callForwardInteractor.selectForwardType(type) }
    }
}
