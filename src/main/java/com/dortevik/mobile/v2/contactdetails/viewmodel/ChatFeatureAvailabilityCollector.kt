/*
 * On each emitted chat flag, rebuilds the contact's number rows using that value instead of the
 * view model's isChatEnabled, reads every other input from the view model, and replaces only the
 * numbers in the state.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.utilities.getNumberData
import kotlinx.coroutines.flow.FlowCollector

internal class ChatFeatureAvailabilityCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val numberData = viewModel.data.contactData.contact.getNumberData(
            viewModel.isMessagingEnabled,
            value,
            viewModel.blockedNumbers,
            viewModel.sharedNumbers,
            viewModel.currentCountryCode,
            viewModel.isFaxEnabled
        )
        viewModel.viewState =
            viewModel.viewState.copy(
                numbers = numberData,
            )
    }
}
