/*
 * Stores each emitted blocked-numbers list on the view model, rebuilds the contact's number rows
 * from it plus the view model's other inputs, and replaces only the numbers field of the state.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.utilities.getNumberData
import kotlinx.coroutines.flow.FlowCollector

internal class BlockedNumbersCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Assigned first, because the getNumberData call below reads viewModel.blockedNumbers
        // rather than value.
        viewModel.blockedNumbers = value
        val numberData = viewModel.data.contactData.contact.getNumberData(
            viewModel.isMessagingEnabled,
            viewModel.isChatEnabled,
            viewModel.blockedNumbers,
            viewModel.sharedNumbers,
            viewModel.currentCountryCode,
            viewModel.isFaxEnabled,
        )
        viewModel.viewState =
            viewModel.viewState.copy(
                numbers = numberData,
            )
    }
}
