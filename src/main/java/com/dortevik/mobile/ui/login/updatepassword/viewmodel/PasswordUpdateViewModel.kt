/*
 * Checks a new password against its confirmation and submits it for change. checkPassword rebuilds
 * the whole view state from the two strings on each call. updatePasswordClicked changes only the
 * loader flag through copy, so the last check results stay visible while the request runs. Each
 * outcome of the request reaches the screen as one of three one-shot effect objects.
 */
package com.dortevik.mobile.ui.login.updatepassword.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.interactors.AccountInteractor
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.utils.PasswordConstants
import com.dortevik.android.asl.utils.PasswordUtils
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import com.dortevik.mobile.viewmodelutils.Effect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PasswordUpdateViewModel : BaseViewModel<PasswordUpdateViewState>() {

    private val accountInteractor = AccountInteractor()

    /**
     * Matches what checkPassword produces for an empty password and confirmation: no verdict,
     * every rule NEUTRAL, not strong.
     */
    init {
        // Loader visibility keeps its default value
        viewState = PasswordUpdateViewState(
            null,
            null,
            CheckState.NEUTRAL,
            CheckState.NEUTRAL,
            CheckState.NEUTRAL,
            CheckState.NEUTRAL,
            CheckState.NEUTRAL,
            false
        )
    }

    /**
     * Nothing from the previous state is kept, so any field not passed below, such as the loader
     * flag, takes its default.
     */
    fun checkPassword(newPassword: String, confirmedPassword: String) {

        // With an empty password the match field is true only if the confirmation is empty as
        // well, e.g. "" and "abc" give false.
        if (newPassword.isEmpty()) {
            viewState = PasswordUpdateViewState(
                null,
                confirmedPassword == newPassword,
                CheckState.NEUTRAL,
                CheckState.NEUTRAL,
                CheckState.NEUTRAL,
                CheckState.NEUTRAL,
                CheckState.NEUTRAL,
                false
            )
            return
        }

        val containUpperCase = PasswordUtils.containsUppercaseLetter(newPassword)
        val containLowerCase = PasswordUtils.containsLowercaseLetter(newPassword)
        val containDigit = PasswordUtils.containsDigit(newPassword)
        val containSpecialCharacter = PasswordUtils.containsSpecialCharacter(newPassword)
        val enoughLength = newPassword.length in PasswordConstants.MIN_PSW_LENGTH..PasswordConstants.MAX_PSW_LENGTH
        val isPasswordValid =
            containUpperCase && containLowerCase && containDigit && containSpecialCharacter && enoughLength
        // Null while nothing has been confirmed, which keeps "not typed yet" apart from a real
        // mismatch.
        val arePassowrdsMatch: Boolean? =
            if (confirmedPassword.isEmpty()) null else newPassword == confirmedPassword
        // Null counts as no match. For example, a password without a digit gives a digit ERROR and
        // isPasswordValid false, so the result is false even when both fields are equal.
        val isStrongPassword = isPasswordValid && arePassowrdsMatch == true

        // The arguments are positional: validity, match, the five rule states, then the strong
        // flag.
        viewState = PasswordUpdateViewState(
            isPasswordValid,
            arePassowrdsMatch,
            getCheckState(containUpperCase),
            getCheckState(containLowerCase),
            getCheckState(containDigit),
            getCheckState(containSpecialCharacter),
            getCheckState(enoughLength),
            isStrongPassword
        )
    }

    fun updatePasswordClicked(password: String, accountId: String, userId: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so the loader shows before the call
            // moves to IO.
            viewState = viewState.copy(isLoaderVisible = true)
            val result = withContext(Dispatchers.IO) {
                // The password is a field of the user document: it is changed for userId of
                // accountId (the ids the login error gave).
                accountInteractor.changePassword(password, accountId, userId)
            }
            // Cleared before any effect is set, on both success and failure.
            viewState = viewState.copy(isLoaderVisible = false)
            when (result) {
                is Result.Failure -> {
                    // Only an Unauthorised network error gets its own effect; every other failure
                    // maps to the common error effect.
                    viewEffect = if (result.error is NetworkError.Unauthorised) {
                        PasswordChangeEffect.PasswordUpdateUnauthorisedErrorEffect
                    } else {
                        PasswordChangeEffect.PasswordUpdateCommonErrorEffect
                    }
                }

                is Result.Success -> viewEffect = PasswordChangeEffect.PasswordUpdatedSuccessfullyEffect
            }
        }
    }

    private fun getCheckState(isValid: Boolean?) =
        when (isValid) {
            true -> CheckState.CORRECT
            false -> CheckState.ERROR
            null -> CheckState.NEUTRAL
        }

    sealed class PasswordChangeEffect : Effect {
        object PasswordUpdateCommonErrorEffect : PasswordChangeEffect()
        object PasswordUpdateUnauthorisedErrorEffect : PasswordChangeEffect()
        object PasswordUpdatedSuccessfullyEffect : PasswordChangeEffect()
    }
}
