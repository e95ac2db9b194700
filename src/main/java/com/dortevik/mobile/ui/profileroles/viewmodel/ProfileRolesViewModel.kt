/*
 * Drives a role-selection screen by holding the role list and option flags in a view state. It
 * refreshes roles from the repository using the locally stored access token, and registers a
 * chosen role through the interactor. Outcomes reach the view as one-off effects, and failures are
 * mapped to connection or server effects. init must run before navigateBack or a role selection,
 * since both read the lateinit mode.
 */
package com.dortevik.mobile.ui.profileroles.viewmodel

import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.iam.interactors.IamLoginInteractor
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.interactors.models.RoleRegistrationState
import com.dortevik.android.asl.login.iam.repository.IamLoginRepository
import com.dortevik.android.asl.login.iam.repository.IamLoginRepositoryFactory
import com.dortevik.android.asl.managers.ProfileEventsManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.mobile.ui.profileroles.RoleState
import com.dortevik.mobile.ui.profileroles.state
import com.dortevik.mobile.viewmodelutils.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileRolesViewModel : BaseViewModel<RolesViewState>() {
    private val iamLoginRepository: IamLoginRepository = IamLoginRepositoryFactory().create()
    private val iamInteractor = IamLoginInteractor()
    /**
     * Set once by init, and moved only from VIEW_PROFILES to SWITCHING_PROFILES after a completed
     * registration; the logout, refresh and back flags are always recomputed from it.
     */
    private lateinit var mode: RolesMode

    init {
        // Starts with an empty list so the view has a state to render before init runs.
        viewState = RolesViewState(roles = emptyList())
    }

    /**
     * Looked up from the service manager on every access rather than cached; the cast throws if
     * the registered manager is not an ICallManager.
     */
    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    fun init(isLoginFlow: Boolean = false, roles: List<IamRoleDomainModel>? = null) {
        // The view model outlives a rotation, so a repeated call keeps its state.
        if (::mode.isInitialized) return
        mode = if (isLoginFlow) RolesMode.LOGIN_FLOW else RolesMode.VIEW_PROFILES
        val preparedRoles = roles.prepareRoles()
        viewState = RolesViewState(roles = preparedRoles,
            logoutOptionAvailable = mode.isLogoutOptionAvailable(),
            refreshOptionAvailable = mode.isRefreshOptionAvailable(),
            backOptionAvailable = mode.isBackOptionAvailable())
        // Only an explicitly passed empty list triggers a fetch; null roles leave the list empty
        // with no refresh.
        if (roles != null) {
            if (roles.isEmpty()) {
                refreshRoles()
            }
        }
    }

    fun roleSelected(roleId: Long) {
        // Unknown ids are ignored, and roles in any state other than SELECTABLE or INFO_ONLY do
        // nothing.
        val role = viewState.roles.firstOrNull { it.id == roleId } ?: return
        when (role.state) {
            RoleState.SELECTABLE -> selectRole(role)
            RoleState.INFO_ONLY -> showInfo()
            else -> Unit // Ignore
        }
    }

    fun refreshRoles() {
        viewModelScope.launch {
            viewState = viewState.copy(loading = true)
            val accessToken = iamLoginRepository.getIamTokensLocally()?.accessToken
            // Without a stored token the fetch is skipped silently; only the loading flag is
            // cleared, and no error effect is sent.
            if (accessToken.isNullOrEmpty()) {
                viewState = viewState.copy(loading = false)
                return@launch
            }
            // The repository call runs on the IO dispatcher, and the state updates resume on the
            // view model's own context.
            when (val result = withContext(Dispatchers.IO) { iamLoginRepository.getRoles(accessToken) }) {
                is Result.Success -> {
                    viewState = viewState.copy(roles = result.data.prepareRoles(), loading = false)
                }
                is Result.Failure -> {
                    viewState = viewState.copy(loading = false)
                    handleError(result.error)
                }
            }
        }
    }

    /**
     * Returns false to block leaving while a registration is in flight. In modes that offer
     * logout, it cancels the SSO login before allowing back navigation.
     */
    fun navigateBack(): Boolean {
        if (viewState.registering) {
            return false
        }
        if (mode.isLogoutOptionAvailable()) {
            logout()
        }
        return true
    }

    fun logout() {
        iamInteractor.cancelSsoLogin()
    }

    fun isLogoutAvailable() = viewState.logoutOptionAvailable

    private fun selectRole(role: IamRoleDomainModel) {
        // A role cannot be registered during an active call, so the view gets a warning effect
        // instead.
        if (callManager.hasActiveCall()) {
            setViewEffect(RolesViewEffect.LogoutWhenActiveCallViewEffect)
        } else {
            viewModelScope.launch {
                // Stays true until the registration finishes either way, which is what makes
                // navigateBack refuse in the meantime.
                viewState = viewState.copy(registering = true)
                when (val registrationResult = withContext(Dispatchers.IO) {
                    iamInteractor.completeRoleRegistration(role)
                }) {
                    is RoleRegistrationState.Completed -> {
                        // Picking a role from the profile list means switching the active profile
                        if (mode == RolesMode.VIEW_PROFILES) mode = RolesMode.SWITCHING_PROFILES
                        // The flags are recomputed because mode may have just switched.
                        viewState = viewState.copy(
                            logoutOptionAvailable = mode.isLogoutOptionAvailable(),
                            refreshOptionAvailable = mode.isRefreshOptionAvailable(),
                            backOptionAvailable = mode.isBackOptionAvailable(),
                            registering = false
                        )
                        // The effect tells the view whether this was the login flow. A profile
                        // switch also notifies profile-change listeners.
                        setViewEffect(RolesViewEffect.NavigateToNextScreen(mode == RolesMode.LOGIN_FLOW))
                        if (mode == RolesMode.SWITCHING_PROFILES) {
                            val profileEventsManager =
                                ServiceManager.getInstance().getManagerV2("profile_events_manager") as ProfileEventsManager
                            profileEventsManager.notifyProfileChanged()
                        }
                    }
                    is RoleRegistrationState.Failure -> {
                        viewState = viewState.copy(registering = false)
                        handleError(registrationResult.error)
                    }
                }
            }
        }
    }

    private fun showInfo() {
        setViewEffect(RolesViewEffect.RoleInfoViewEffect)
    }

    private fun handleError(error: Error) {
        // Only IOError counts as a connection problem; every other error is shown as a server
        // error.
        if (error == Error.IOError) {
            setViewEffect(RolesViewEffect.ConnectionErrorViewEffect)
        } else {
            setViewEffect(RolesViewEffect.ServerErrorViewEffect)
        }
    }

    /**
     * sortedBy is stable, so roles with equal state keep their incoming order; null input yields
     * an empty list.
     */
    private fun List<IamRoleDomainModel>?.prepareRoles(): List<IamRoleDomainModel> = this?.sortedBy { it.state } ?: emptyList()
}
