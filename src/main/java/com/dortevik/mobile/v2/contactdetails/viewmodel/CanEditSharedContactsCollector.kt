/*
 * Recomputes More button visibility on each emitted shared-contacts permission; the value fills
 * isMoreVisible's second parameter, canEditSharedContacts, while the block-list permission falls
 * back to the interactor's current value.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import com.dortevik.mobile.utilities.getContactType
import kotlinx.coroutines.flow.FlowCollector

internal class CanEditSharedContactsCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val contactType = viewModel.data.contactData.contact.getContactType()
        val isMoreVisible =
            viewModel.isMoreVisible(
                contactType,
                value,
            )
        viewModel.viewState = viewModel.viewState.copy(isMoreVisible = isMoreVisible)
    }
}
