/*
 * Answers the post-login onboarding questions from the current account, a feature toggle and the
 * configuration. It also logs the user out in one of two ways, chosen by the flag set through
 * init. The managers are looked up by name from ServiceManager on every access and are never
 * cached.
 */
package com.dortevik.mobile.ui.login.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.models.CellularAvailability
import com.dortevik.android.asl.utils.ASLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val LOG_TAG = "LoginLegalViewModel:"

class LoginLegalViewModel : ViewModel() {

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager
    private val configManager: IConfigurationManager
        get() = serviceManager.getManager("configuration") as IConfigurationManager
    private val loginManager: ILoginManager
        get() = serviceManager.getManager("login") as ILoginManager
    /**
     * Stays false until init is called, so without init logout takes the silent SWITCH_ROLE path.
     */
    private var isLoginFlow: Boolean = false

    fun init(isLoginFlow: Boolean) {
        this.isLoginFlow = isLoginFlow
    }

    /**
     * All five conditions must hold: toggle on, cell calling configured, an account present,
     * isNeedToShowCellFlow false, and availability accepted. If there is no account, the result is
     * false.
     */
    fun isNeedToGoToCellularScreen(): Boolean {
        val currentAccount = accountManager.getCurrentAccount()

        return Feature.ONBOARDING_CELLULAR_STEP.isEnabled &&
                isCellCallingModeEnabled() &&
                currentAccount != null &&
                !currentAccount.isNeedToShowCellFlow &&
                CellularAvailability.isAvailable(currentAccount.cellularAvailability)
    }

    /**
     * A missing account, or any of the three flags unset, gives false.
     */
    fun isTermsAccepted(): Boolean {
        val currentAccount = accountManager.getCurrentAccount()

        return (currentAccount != null) &&
                currentAccount.isInboundAccepted &&
                currentAccount.isOutboundAccepted &&
                currentAccount.is911Accepted
    }

    fun logout() {
        ASLog.d("$LOG_TAG logout, isLoginFlow = $isLoginFlow")
        // The login flow logs out normally on the caller's thread; otherwise a silent SWITCH_ROLE
        // logout runs in a coroutine.
        if (isLoginFlow) {
            loginManager.logout(ILoginManager.LogoutType.NORMAL)
        } else {
            viewModelScope.launch {
                silentLogout(ILoginManager.LogoutType.SWITCH_ROLE)
            }
        }
    }

    private suspend fun silentLogout(type: ILoginManager.LogoutType) {
        // NonCancellable lets the logout finish even if viewModelScope is cancelled when the view
        // model is cleared.
        withContext(NonCancellable + Dispatchers.IO) {
            ASLog.d("$LOG_TAG silentLogout")
            loginManager.logoutSilent(type)
        }
    }

    private fun isCellCallingModeEnabled(): Boolean {
        return configManager.getConfiguration().isCellCallingModeEnabled
    }
}
