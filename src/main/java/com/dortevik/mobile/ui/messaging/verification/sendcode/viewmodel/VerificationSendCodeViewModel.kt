/*
 * Drives the screen that asks for a messaging verification code: on creation it decides whether to
 * skip straight to messages, and later it requests a code when the user asks. Each outcome is
 * published as a one-shot effect through viewEffect, while viewState only tracks the loading flag.
 * Interactor calls run on the IO dispatcher inside viewModelScope, with isLoading set true before
 * and false after, so the spinner covers the call.
 */
package com.dortevik.mobile.ui.messaging.verification.sendcode.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.verification.domain.VerificationInteractor
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerificationSendCodeViewModel : BaseViewModel<VerificationSendCodeViewState>() {

  private val messagingVerificationInteractor = VerificationInteractor()

  init {
    // State must exist before checkVerification runs, because checkMfaFlag builds its next state
    // by copying viewState.
    viewState = VerificationSendCodeViewState(isLoading = false)
    checkVerification()
  }

  private fun checkVerification() {
    if (messagingVerificationInteractor.isVerificationPassed()) {
      viewEffect = VerificationSendCodeEffect.OpenMessagesScreen
    } else {
      checkMfaFlag()
    }
  }

  // Goes straight to messages when the MFA flag is off; stays on this screen otherwise.
  private fun checkMfaFlag() {
    viewModelScope.launch {
      viewState = viewState.copy(isLoading = true)
      val result = withContext(Dispatchers.IO) {
        messagingVerificationInteractor.getMfaFlag()
      }
      // Loading is cleared before branching, so it resets on both success and failure.
      viewState = viewState.copy(isLoading = false)
      when (result) {
        is Result.Failure -> viewEffect = VerificationSendCodeEffect.ShowErrorEffect
        is Result.Success -> if (result.data == false) {
          viewEffect = VerificationSendCodeEffect.OpenMessagesScreen
        }
      }
    }
  }

  fun requestCode() {
    // When no new code can be requested, the user still moves on to the check-code screen without
    // a network call.
    if (messagingVerificationInteractor.isRequestingCodeAvailable()) {
      viewModelScope.launch {
        viewState = viewState.copy(isLoading = true)
        val result = withContext(Dispatchers.IO) {
          messagingVerificationInteractor.requestVerificationCode()
        }
        viewState = viewState.copy(isLoading = false)
        viewEffect = when (result) {
          is Result.Failure -> VerificationSendCodeEffect.ShowErrorEffect
          is Result.Success -> VerificationSendCodeEffect.OpenVerificationCheckCodeScreen
        }
      }
    } else {
      viewEffect = VerificationSendCodeEffect.OpenVerificationCheckCodeScreen
    }
  }

  sealed class VerificationSendCodeEffect : Effect {
    object OpenVerificationCheckCodeScreen : VerificationSendCodeEffect()
    object OpenMessagesScreen : VerificationSendCodeEffect()
    object ShowErrorEffect : VerificationSendCodeEffect()
  }
}
