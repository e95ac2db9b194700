/*
 * Collects call-forward domain models from a flow and folds each non-null one into the destination
 * view model's state, as the forward type plus a display name.
 */
package com.dortevik.mobile.ui.settings.calling.v2.immediately.destination.viewmodel

import com.dortevik.android.asl.accountprefs.models.CallForwardDomainModel
import kotlinx.coroutines.flow.FlowCollector

internal class CallForwardStateCollector<T>(private val viewModel: CallForwardDestinationViewModel) : FlowCollector<CallForwardDomainModel?> {
    override suspend fun emit(value: CallForwardDomainModel?) {
        // Null emissions leave the view state untouched.
        value?.let {
            var contactName = viewModel.callForwardInteractor.getContactName(value.callForwardType)
            // A ForwardingNumber type always shows the raw number; other types keep the looked-up
            // contact name unless it is null or empty, so an empty name falls back to
            // value.number.
            if (value.callForwardType !is CallForwardDomainModel.CallForwardType.ForwardingNumber && contactName.isNullOrEmpty()) {
                contactName = value.number
            } else if (value.callForwardType is CallForwardDomainModel.CallForwardType.ForwardingNumber) {
                contactName = value.number
            }
            viewModel.setViewState(
                viewModel.viewState.copy(
                    callForwardType = value.callForwardType,
                    contactName = contactName
                )
            )
        }
    }
}
