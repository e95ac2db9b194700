package com.dortevik.mobile.v2.sharedcontacts.addsharedcontacts.viewmodel

import kotlinx.coroutines.flow.FlowCollector

/**
 * Closes the add to shared contacts screen once the user may no longer edit the shared contacts
 * (the feature was turned off or the permission taken away while the screen was open).
 */
internal class CanEditSharedContactsCollector(
    private val viewModel: AddToSharedContactsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            viewModel.setViewEffect(AddToSharedContactsViewEffect.CloseEffect)
        }
    }
}
