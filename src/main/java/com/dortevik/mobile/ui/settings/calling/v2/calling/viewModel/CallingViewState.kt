/*
 * Immutable snapshot of the calling settings screen: refresh state, cellular mode, and outgoing
 * caller ID visibility, enablement and current value.
 */
package com.dortevik.mobile.ui.settings.calling.v2.calling.viewModel

import com.dortevik.mobile.viewmodelutils.ViewState

data class CallingViewState(
    val isRefreshing: Boolean,
    val isRefreshingEnabled: Boolean,
    val cellularModeEnabled: Boolean,
    val outgoingCallerIdVisible: Boolean,
    val outgoingCallerIdEnabled: Boolean,
    val currentOutgoingCallerId: String?
) : ViewState
