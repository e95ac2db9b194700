/*
 * On each emitted fax flag, rebuilds the contact's number rows using that value instead of the
 * view model's isFaxEnabled, reads every other input from the view model, and replaces only the
 * numbers in the state.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.utilities.getNumberData
import kotlinx.coroutines.flow.FlowCollector

internal class FaxFeatureAvailabilityCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val numberData = viewModel.data.contactData.contact.getNumberData(
            viewModel.isMessagingEnabled,
            viewModel.isChatEnabled,
            viewModel.blockedNumbers,
            viewModel.sharedNumbers,
            viewModel.currentCountryCode,
            value,
        )
        viewModel.viewState =
            viewModel.viewState.copy(
                numbers = numberData,
            )
    }
}
