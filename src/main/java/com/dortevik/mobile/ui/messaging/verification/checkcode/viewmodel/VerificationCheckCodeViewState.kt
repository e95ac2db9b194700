/*
 * Immutable state for the check-code screen: optional email and resend time, loading flag, and
 * offline-notice visibility.
 */
package com.dortevik.mobile.ui.messaging.verification.checkcode.viewmodel

import com.dortevik.mobile.viewmodelutils.ViewState

data class VerificationCheckCodeViewState(
    val email: String?,
    val isLoading: Boolean,
    val resendTime: Long?,
    val noInternetConnectionVisible: Boolean
) : ViewState
