package com.dortevik.mobile.ui.settings.calling.v2.immediately.forwardnumber.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

/**
 * The forwarding number being typed, which caller ID forwarded calls show (the caller's own
 * number when keepCallerId, otherwise the company number), whether the callee must press a key
 * to take the call, and whether a save is running or the number is invalid.
 */
data class CallForwardExternalNumberViewState(
    val inputNumber: String? = null,
    val keepCallerId: Boolean = true,
    val requireKeyPress: Boolean = false,
    val isRefreshing: Boolean = false,
    val isError: Boolean = false
) : ViewState
