/*
 * Uses the emitted value only as a trigger: presence is recomputed from the numbers and contact
 * type already held in the state.
 */
package com.dortevik.mobile.v2.contactdetails.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class UserPresenceCollector(
    private val viewModel: ContactDetailsViewModel
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        viewModel.viewState = viewModel.viewState.copy(
            presenceStatus = viewModel.getPresenceStatus(
                viewModel.viewState.numbers,
                viewModel.viewState.contactType
            )
        )
    }
}
