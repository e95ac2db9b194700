package com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.callflows.v2.domain.CallForwardInteractor
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.launch

/**
 * The current call forwarding destination. The state follows the forwarding model held by the
 * call handling manager for as long as the view model lives.
 */
class CallForwardDestinationViewModel : BaseViewModel<CallForwardDestinationViewState>() {

    val callForwardInteractor = CallForwardInteractor()

    init {
        viewState = CallForwardDestinationViewState()
        viewModelScope.launch {
            callForwardInteractor.getCallForwardState()
                .collect(CallForwardStateCollector<CallForwardDestinationViewState>(this@CallForwardDestinationViewModel))
        }
    }
}
