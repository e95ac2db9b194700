/*
 * Drives the change-password screen. The fragment passes user actions to handle, which decides
 * whether the current password must be checked. It then changes the password off the main thread
 * and reports the outcome as a one-off dialog effect, setting a loading flag in the view state
 * while the change runs. The initial state is derived once from whether the account uses a PIN
 * password.
 */
package com.dortevik.mobile.ui.settings.profile.changepassword.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.interactors.AccountInteractor
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordViewModel : BaseViewModel<ChangePasswordViewState>() {

  /**
   * Looked up in the service registry on every access; the cast throws if the registered manager
   * is not an ILoggerManager.
   */
  private val loggerManager
    get() = ServiceManager
      .getInstance()
      .getManager("logger") as ILoggerManager

  internal val accountInteractor = AccountInteractor()

  init {
    // With a PIN password this gives digits-only input, no secure check and voicemail-PIN mode;
    // otherwise it gives false, true, false, false.
    setViewState(
      ChangePasswordViewState(
        accountInteractor.isPinPassword,
        !accountInteractor.isPinPassword,
        accountInteractor.isPinPassword,
        false
      )
    )
  }

  fun handle(action: ChangePasswordUserAction) {
    when (action) {
      is ChangePasswordUserAction.DoneClicked -> {

        // a PIN password is changed without checking the current one
        if (accountInteractor.isPinPassword) {
          changePassword(action.newPassword)
        } else {
          // This check runs synchronously on the caller's thread, unlike the change itself.
          if (isCurrentPasswordCorrect(action.oldPassword)) {
            changePassword(action.newPassword)
          } else {
            setViewEffect(
              ChangePasswordViewEffect.ShowInvalidCurrentPasswordDialog(
                accountInteractor.allowChangeVoicemailPin
              )
            )
          }
        }
      }
    }
  }

  private fun isCurrentPasswordCorrect(password: String) =
    accountInteractor.isCurrentPasswordCorrect(password)

  private fun changePassword(newPassword: String) {
    viewModelScope.launch {
      // Loading is set before the IO call and cleared only after the dialog effect is emitted, on
      // both outcomes.
      setViewState(getViewState().copy(isLoading = true))

      val accountUpdateResult =
        withContext(Dispatchers.IO) {
          accountInteractor.changePassword(newPassword)
        }

      if (accountUpdateResult) {
        loggerManager.logCSLEventUIAlert(
          "Change Password",
          "Password was successfully changed"
        )

        setViewEffect(
          ChangePasswordViewEffect.ShowSuccessDialog(
            accountInteractor.allowChangeVoicemailPin
          )
        )
      } else {
        loggerManager.logCSLEventUIAlert(
          "Change Password",
          "Failed to update password"
        )

        setViewEffect(
          ChangePasswordViewEffect.ShowFailureDialog(
            accountInteractor.allowChangeVoicemailPin
          )
        )
      }
      setViewState(getViewState().copy(isLoading = false))
    }
  }
}
