/*
 * Stores each emitted shared-numbers list on the view model, rebuilds the number rows with it, and
 * replaces only the numbers field of the state, leaving other fields unchanged.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.utilities.getNumberData
import kotlinx.coroutines.flow.FlowCollector

internal class SharedNumbersCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Written before the rebuild so any later rebuild that reads viewModel.sharedNumbers sees
        // the same list.
        viewModel.sharedNumbers = value
        val numberData = viewModel.data.contactData.contact.getNumberData(
            viewModel.isMessagingEnabled,
            viewModel.isChatEnabled,
            viewModel.blockedNumbers,
            value,
            viewModel.currentCountryCode,
            viewModel.isFaxEnabled,
        )
        viewModel.viewState =
            viewModel.viewState.copy(
                numbers = numberData,
            )
    }
}
