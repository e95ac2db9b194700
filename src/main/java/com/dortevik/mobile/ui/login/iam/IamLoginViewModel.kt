/*
 * Runs an email-first SSO login. loginClicked checks the email through the interactor; for an
 * active user it keeps the code verifier and posts the URL to open. codeReceived later exchanges
 * the returned code together with that stored verifier, so it only proceeds after a successful
 * loginClicked on the same instance. The roles it receives are either shown to the user or, when
 * one can be chosen automatically, registered straight away. Results reach the screen as one-shot
 * effects posted from IO coroutines.
 */
package com.dortevik.mobile.ui.login.iam

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.iam.interactors.IamLoginInteractor
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.IamRoles
import com.dortevik.android.asl.login.iam.interactors.models.IamUserDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.RoleRegistrationState
import com.dortevik.android.asl.login.iam.interactors.models.SsoLoginState
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.ui.profileroles.RoleState
import com.dortevik.mobile.ui.profileroles.getState
import com.dortevik.mobile.viewmodelutils.set

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IamLoginViewModel : ViewModel() {

    sealed class LoginEffect {
        object Loading : LoginEffect()
        class LoginSuccessful(val url: String) : LoginEffect()
        object EmailDisabled : LoginEffect()
        class ShowRoles(val roles: IamRoles) : LoginEffect()
        object ShowNextScreen : LoginEffect()
        object NetworkError : LoginEffect()
        object ServerError : LoginEffect()
    }

    private val interactor = IamLoginInteractor()
    /**
     * Written only for an active user in loginClicked; while it is null, codeReceived stops after
     * posting Loading.
     */
    private var codeVerifier: String? = null

    val effects: SingleLiveEvent<LoginEffect> = SingleLiveEvent()
    val loginOptionState: LiveData<Boolean> = MutableLiveData(false)

    fun emailChanged(email: String) {
        // An empty email turns the login option off, and any non-empty text turns it on.
        loginOptionState.set(email.isNotEmpty())
    }

    fun loginClicked(email: String) {
        // The work runs on Dispatchers.IO, so effects are sent with postValue rather than set
        // directly.
        viewModelScope.launch(Dispatchers.IO) {
            when (val result = interactor.checkUser(email)) {
                is Result.Failure -> handleError(result.error)
                is Result.Success -> when (val data = result.data) {
                    is IamUserDomainModel.UserActive -> {
                        codeVerifier = data.codeVerifier
                        effects.postValue(LoginEffect.LoginSuccessful(data.url))
                    }
                    IamUserDomainModel.UserDisabled -> effects.postValue(LoginEffect.EmailDisabled)
                    // A successful check that carries no user data posts no effect at all.
                    null -> Unit
                }
            }
        }
    }

    fun isIdpRedirectUrl(url: String): Boolean {
        return interactor.isIdpRedirectUrl(url)
    }

    fun codeReceived(code: String?) {
        // Loading is posted before the checks below, so a null or empty code, or a missing
        // verifier, leaves Loading as the last effect.
        effects.postValue(LoginEffect.Loading)
        viewModelScope.launch(Dispatchers.IO) {
            if (code.isNullOrEmpty()) return@launch
            val verifier = codeVerifier ?: return@launch
            when (val codeState = interactor.ssoLogin(code, verifier)) {
                is SsoLoginState.Failure -> handleError(codeState.error)
                is SsoLoginState.ReceivedRoles -> handleReceivedRoles(codeState.roles)
            }
        }
    }

    private suspend fun handleReceivedRoles(roles: List<IamRoleDomainModel>) {
        // For example, [A] where A is not info-only is registered and leads to ShowNextScreen,
        // while [A, B] or [infoOnly] shows the role list.
        val autoSelectableRole = getAutoSelectableRole(roles)
        if (autoSelectableRole == null) {
            effects.postValue(LoginEffect.ShowRoles(IamRoles(roles)))
            return
        }
        when (val registrationState = interactor.completeRoleRegistration(autoSelectableRole)) {
            RoleRegistrationState.Completed -> effects.postValue(LoginEffect.ShowNextScreen)
            is RoleRegistrationState.Failure -> handleError(registrationState.error)
        }
    }

    // Only a single role that is not info-only can be selected without asking the user.
    private fun getAutoSelectableRole(roles: List<IamRoleDomainModel>): IamRoleDomainModel? {
        return roles.singleOrNull()?.takeIf { getState(it) != RoleState.INFO_ONLY }
    }

    private fun handleError(error: Error) {
        // Only IOError counts as a network failure; every other error is reported as ServerError.
        if (error == Error.IOError) {
            effects.postValue(LoginEffect.NetworkError)
        } else {
            effects.postValue(LoginEffect.ServerError)
        }
    }
}
