/*
 * Turns each emitted block-list edit permission into the More button's visibility for the
 * contact's type; the shared-contacts permission is left null, so isMoreVisible reads the
 * interactor's current value.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.utilities.getContactType
import kotlinx.coroutines.flow.FlowCollector

internal class CanEditBlockListCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val contactType = viewModel.data.contactData.contact.getContactType()
        val isMoreVisible =
            viewModel.isMoreVisible(
                type = contactType,
                canEditBlockList = value,
            )
        viewModel.viewState = viewModel.viewState.copy(isMoreVisible = isMoreVisible)
    }
}
