/*
 * Holds the send-code screen's only UI state: whether a request is loading.
 */
package com.dortevik.mobile.ui.messaging.verification.sendcode.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

data class VerificationSendCodeViewState(
    val isLoading: Boolean
) : ViewState
