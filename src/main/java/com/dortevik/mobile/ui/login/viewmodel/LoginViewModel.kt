/*
 * Connects the login screens to the login, configuration and device interactors and to the
 * account, preference and logger managers, exposing results as LiveData and one-shot events. A
 * login runs on the IO dispatcher and ends in onLoginResult. There, a failed attempt first passes
 * through a persisted failure counter that may show a help dialog; otherwise success or error is
 * posted and logged. Because most work happens off the main thread, state is published with
 * postValue or notifyOnMain; only loginDataChanged writes a value directly. Server node selection,
 * connected-device listing and unlinking, and session checks are thin pass-throughs to the same
 * collaborators.
 */
package com.dortevik.mobile.ui.login.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.config.interactors.ConfigurationInteractor
import com.dortevik.android.asl.devices.interactor.DevicesInteractor
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.interactors.LoginInteractor
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.CellularAvailability
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.jcc.types.CLTypes.GaAction
import com.dortevik.jcc.types.CLTypes.GaCategory
import com.dortevik.jcc.types.CLTypes.GaLabel
import com.dortevik.mobile.analytics.AnalyticsHelper
import com.dortevik.mobile.ui.base.SingleLiveEvent
import com.dortevik.mobile.utilities.branch.BranchIOHelper
import com.dortevik.mobile.viewmodelutils.notifyOnMain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * handles data passing between login views and domain interactors
 */
class LoginViewModel : ViewModel() {

    /**
     * Preference keys for the failure counter: the start time of the current counting window and
     * the number of failures counted in it.
     */
    private val LOGIN_FAILED_DATE = "login_failed_date"
    private val LOGIN_FAILED_COUNT = "login_failed_count"
    /**
     * Length of the counting window. Failures more than this long after the stored start time
     * begin a new window.
     */
    private val TIMES_TO_COUNT = 10 * 60 * 1000 // 10 minutes in milliseconds
    /**
     * The stored count at which the next failure in the window shows the help dialog, which makes
     * the fifth failure the one that shows it.
     */
    private val COUNT_TO_HELP = 4

    private val _progress = MutableLiveData(false)
    private val _navigationIsInProgress = MutableLiveData(false)
    private val _loginSucceeded = MutableLiveData(false)
    private val _loginError = MutableLiveData<LoginResult>()
    private val _showHelpDialog = MutableLiveData(false)
    private val _loginFormState = MutableLiveData<LoginFormState>()
    /**
     * Stays null until a device fetch posts a list. unlinkDevice edits this value in place.
     */
    internal val _connectedDevices = MutableLiveData<List<DeviceDomainModel>?>(null)

    private val loginInteractor = LoginInteractor.instance
    private val configurationInteractor = ConfigurationInteractor()

    val signUpEnabled = Feature.SIGN_UP.isEnabled

    val progress: LiveData<Boolean> get() = _progress
    val navigationIsInProgress: LiveData<Boolean> get() = _navigationIsInProgress
    val loginSucceeded: LiveData<Boolean> get() = _loginSucceeded
    val loginError: LiveData<LoginResult> get() = _loginError
    val showHelpDialog: LiveData<Boolean> get() = _showHelpDialog
    val loginFormState: LiveData<LoginFormState> get() = _loginFormState
    val connectedDevices: LiveData<List<DeviceDomainModel>?> get() = _connectedDevices

    private val _onConfigurationChanged = SingleLiveEvent<Unit>()
    val onConfigurationChanged: SingleLiveEvent<Unit> get() = _onConfigurationChanged

    private val _readyToProceedToNextScreen = SingleLiveEvent<Unit>()
    val readyToProceedToNextScreen: SingleLiveEvent<Unit> get() = _readyToProceedToNextScreen

    private val _deviceUnlinkFailedEvent = SingleLiveEvent<Unit>()
    val deviceUnlinkFailedEvent: SingleLiveEvent<Unit> get() = _deviceUnlinkFailedEvent

    /**
     * Writes with value rather than postValue, so it must be called on the main thread. Login is
     * enabled only when all three fields are non-empty. The debug flag is true only for one fixed
     * combination of values in all three fields.
     */
    fun loginDataChanged(username: String, extension: String, password: String) {
        _loginFormState.value = LoginFormState(
            isDebugMenuComboEntered = (username == "sample tester" || username == "555-010") && extension == "9999" && password == "QA_PASSWORD_PLACEHOLDER",
            isLoginEnabled = username.isNotEmpty() && extension.isNotEmpty() && password.isNotEmpty()
        )
    }

    /**
     * postValue makes this callable from the IO coroutines below as well as from the main thread.
     */
    private fun setProgress(value: Boolean) {
        _progress.postValue(value)
    }

    fun isLoggedIn() = loginInteractor.isLoggedIn

    /**
     * Shows progress at once; onLoginResult clears it on the IO thread after the interactor
     * returns.
     */
    fun login(userName: String, password: String, extension: String) {
        setProgress(true)
        viewModelScope.launch(Dispatchers.IO) {
            val result = loginInteractor.login(userName, password, extension)
            onLoginResult(result)
        }
    }

    fun isCallingModeSet() = loginInteractor.isCallingModeSet()

    /**
     * True when the login manager reports an active session but no calling mode has been chosen
     * yet.
     */
    fun isActiveButNotSetup(): Boolean {
        val manager = ServiceManager.getInstance().getManager("login") as ILoginManager
        return manager.isUserSessionActive && !isCallingModeSet()
    }

    private fun onLoginResult(loginResult: LoginResult?) {
        setProgress(false)
        // A null result only clears progress; nothing is posted or logged.
        if (loginResult == null) return
        val webAuthCode = loginResult.webAuthCode
        // When the failure counter triggers help, only the dialog is shown. The error is not
        // posted, the account is not removed and no failure is logged for this attempt.
        if (needShowHelp(webAuthCode)) {
            _showHelpDialog.postValue(true)
        } else {
            var loginErrorLabel: GaLabel? = null
            var loginFailedReason: String? = null

            when (webAuthCode) {
                LoginResult.AUTH_CODE_OK -> {
                    // Clears the stored failure window and count after a successful login.
                    updateHelpCounter(0, 0)
                    if (Feature.LOGIN_BY_PHONE.isEnabled) {
                        val accountManager =
                            ServiceManager.getInstance().getManager("account") as IAccountManager
                        val storedBranchParams = accountManager.currentAccount
                        val latestBranchParams = BranchIOHelper.getLatestBranchParams()
                        // Invalidates the stored link parameters when they no longer match the
                        // logged-in account. This happens when the account's login number differs
                        // from the parameters' company number, or when the extensions differ.
                        if (storedBranchParams != null && latestBranchParams != null
                            && (!ContactUtils.compareNumbers(
                                storedBranchParams.login,
                                latestBranchParams.companyNumber
                            ) || storedBranchParams.extension != latestBranchParams.extension)
                        ) {
                            BranchIOHelper.invalidateBranchParams()
                        }
                    }
                    val loggerManager =
                        ServiceManager.getInstance().getManager("logger") as ILoggerManager
                    loggerManager.logCSLEventRuntimeLoginResult("AUTH_CODE_OK")
                    _loginSucceeded.postValue(true)
                }
                LoginResult.DEVICE_NOT_ADDED -> {
                    loginFailedReason = "DEVICE_NOT_ADDED"
                    loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_DEVICE_NOT_ADDED
                }
                LoginResult.DEVICE_NOT_CREATED -> {
                    loginFailedReason = "DEVICE_NOT_CREATED"
                    loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_DEVICE_NOT_ADDED
                }
                LoginResult.AUTH_CODE_FORBIDDEN -> {
                    // A forbidden result counts as a device-limit failure only when the server
                    // message contains the maximum-devices marker. Otherwise the reason and label
                    // stay null, so the error is still posted but neither failure log below is
                    // written.
                    if (loginResult.webAuthMessage?.contains(LoginResult.SERVER_ERROR_MAXIMUM_DEVICES_REACHED) == true) {
                        loginFailedReason = "MAXIMUM_NUMBER_OF_DEVICES"
                        loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_DEVICE_NOT_ADDED
                    }
                }
                LoginResult.AUTH_CODE_UNAUTHORIZED -> {
                    loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_BAD_CREDENTALS
                    loginFailedReason = "AUTH_CODE_UNAUTHORIZED"
                }
                LoginResult.AUTH_CODE_NOT_PRIMARY -> {
                    loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_NON_PRIMARY
                    loginFailedReason = "AUTH_CODE_NOT_PRIMARY"
                }
                LoginResult.AUTH_CODE_NO_CONNECTION -> {
                    loginFailedReason = "AUTH_CODE_NO_CONNECTION"
                    loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_NETWORK_ERROR
                }
                LoginResult.AUTH_CODE_INTERNAL_ERROR -> {
                    loginFailedReason = "AUTH_CODE_INTERNAL_ERROR"
                    loginErrorLabel = GaLabel.EVENT_USER_LOGIN_FAILED_INTERNAL_SERVER_ERROR
                }
            }

            // Every non-OK code, including any not matched above, posts the error, discards the
            // current account and tracks the error in analytics.
            if (webAuthCode != LoginResult.AUTH_CODE_OK) {
                _loginError.postValue(loginResult)
                val accountManager =
                    ServiceManager.getInstance().getManager("account") as IAccountManager
                val currentAccount = accountManager.currentAccount
                if (currentAccount != null) {
                    accountManager.removeAccount(currentAccount)
                    accountManager.currentAccount = null
                }
                AnalyticsHelper.trackLoginError()
                val loggerManager =
                    ServiceManager.getInstance().getManager("logger") as ILoggerManager
                loginFailedReason?.let { loggerManager.logCSLEventRuntimeLoginResult(it) }
                loginErrorLabel?.let {
                    loggerManager.logCSLEventUIEvent(
                        GaCategory.GA_CAT_USER_LOGIN,
                        GaAction.GA_USER_LOGIN_LOGIN_FAILURE,
                        it
                    )
                }
            }
        }
    }

    /**
     * Only codes other than 200 touch the counter. Example, starting with no stored date: failures
     * at minutes 0, 1, 2 and 3 store counts 1 to 4, keeping the minute-0 start time. A failure at
     * minute 4 then finds count 4, resets the count to 0 with the current time and returns true. A
     * failure more than ten minutes after the stored start restarts the window with count 1.
     */
    fun needShowHelp(resultCode: Int): Boolean {
        var result = false
        if (resultCode != 200) {
            val userSettings =
                ServiceManager.getInstance().getManager("preference") as IPreferenceManager
            val currentCount = userSettings.getInteger(LOGIN_FAILED_COUNT, 0)
            val lastTryDate = userSettings.getLong(LOGIN_FAILED_DATE, 0)
            val nowTime = System.currentTimeMillis()

            if (nowTime > lastTryDate + TIMES_TO_COUNT) {
                updateHelpCounter(nowTime, 1)
            } else {
                if (currentCount == COUNT_TO_HELP) {
                    updateHelpCounter(nowTime, 0)
                    result = true
                } else {
                    updateHelpCounter(lastTryDate, currentCount + 1)
                }
            }
        }
        return result
    }

    /**
     * Date and count are written inside one batch so they are stored together.
     */
    private fun updateHelpCounter(date: Long, count: Int) {
        val userSettings =
            ServiceManager.getInstance().getManager("preference") as IPreferenceManager

        userSettings.startBatchMode()
        userSettings.putLong(LOGIN_FAILED_DATE, date)
        userSettings.putInteger(LOGIN_FAILED_COUNT, count)
        userSettings.endBatchMode()
    }

    private val countToHelp: Int
        get() {
            val userSettings =
                ServiceManager.getInstance().getManager("preference") as IPreferenceManager
            return userSettings.getInteger(LOGIN_FAILED_COUNT, 0)
        }

    /**
     * False only while the stored count sits at the threshold, that is after four failures in the
     * current window and before the one that shows help.
     */
    fun mayRequestHelp() = countToHelp != COUNT_TO_HELP

    /**
     * Requires the onboarding cellular feature, cell calling mode enabled in configuration, a
     * current account whose isNeedToShowCellFlow flag is false, and cellular availability for that
     * account.
     */
    fun isNeedToGoToCellularScreen(): Boolean {
        val accountManager =
            ServiceManager.getInstance().getManager("account") as IAccountManager
        val currentAccount = accountManager.currentAccount
        return Feature.ONBOARDING_CELLULAR_STEP.isEnabled && isCellCallingModeEnabled && currentAccount != null && !currentAccount.isNeedToShowCellFlow && CellularAvailability.isAvailable(
            currentAccount.cellularAvailability)
    }

    private val isCellCallingModeEnabled: Boolean
        get() = configurationInteractor.isCellCallingModeEnabled

    /**
     * Progress stays on until onLogoutResult is called; logout itself never clears it.
     */
    fun logout() {
        setProgress(true)
        loginInteractor.logout()
    }

    fun onLogoutResult() {
        setProgress(false)
    }

    /**
     * A "Custom" node whose web server and SIP server equal one of two fixed pairs is reported
     * under a fixed node name. Any other node name is returned as stored.
     */
    fun getCurrentNodeName(): String {
        var node = configurationInteractor.getNode()
        val server = configurationInteractor.getServer()
        val sipServer = configurationInteractor.getSipServer()
        if ("Custom" == node &&
            Pair(server, sipServer) == Pair("https://officemobile.example/v2/", "203.0.113.35")
        ) {
            node = "DA3"
        } else if ("Custom" == node &&
            Pair(server, sipServer) == Pair("https://officemobile.example/v2/", "smbtest.example")
        ) {
            node = "DC3"
        }
        return node
    }

    /**
     * Observers of onConfigurationChanged are told on the main thread after the node is stored.
     */
    fun setNode(node: String) {
        configurationInteractor.setNode(node)
        _onConfigurationChanged.notifyOnMain()
    }

    private fun getCustomWebServerPath(customSipServer: String): String {
        return when {
            customSipServer.startsWith("https://") -> {
                customSipServer
            }
            customSipServer.startsWith("http://") -> {
                customSipServer.replace("http://", "https://")
            }
            else -> {
                "https://$customSipServer"
            }
        }
    }

    fun setCustomNode(
        customWebServer: String,
        customWebApiServer: String,
        customSipServer: String,
        dnsServer: ArrayList<String>
    ) {
        // Only the web and web API servers are normalised; the SIP server is passed through
        // unchanged.
        val customWebServerPath = getCustomWebServerPath(customWebServer)
        val customWebApiServerPath = getCustomWebServerPath(customWebApiServer)
        configurationInteractor.setCustomNode(
            customWebServerPath,
            customWebApiServerPath,
            customSipServer,
            dnsServer,
            "Custom"
        )
        _onConfigurationChanged.notifyOnMain()
    }

    fun onConnectedDevicesLimitReached(accountId: String, userId: String) {
        val devicesInteractor = DevicesInteractor.getInstance()

        viewModelScope.launch(Dispatchers.IO) {
            when (val result = devicesInteractor.getDevices(accountId, userId)) {
                is Result.Success -> {
                    // A successful fetch with null data leaves the previous list in place, while a
                    // failure posts an empty list so observers still receive an update.
                    if (result.data != null) {
                        _connectedDevices.postValue(result.data)
                    }
                }
                is Result.Failure -> {
                    _connectedDevices.postValue(listOf())
                }
            }
        }
    }

    fun canSkipSplash(): Boolean {
        val accountManager =
            ServiceManager.getInstance().getManager("account") as IAccountManager
        return !accountManager.isAccountRequestInProgress && isLoggedIn()
    }

    /**
     * The relogin call's boolean decides whether the loader shows. If it is false and a calling
     * mode is set, navigation is marked in progress and the next-screen event fires. Otherwise
     * progress shows if the loader is needed, or if the user is not logged in, saved state exists
     * and a login is still running.
     */
    fun initProgressState(hasSavedState: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val loaderVisibleResult = loginInteractor.reloginCurrentUserIfNeeded(false)
            if (!loaderVisibleResult && isCallingModeSet()) {
                _navigationIsInProgress.postValue(true)
                _readyToProceedToNextScreen.notifyOnMain()
            } else {
                setProgress(loaderVisibleResult || !isLoggedIn() && hasSavedState && loginInteractor.loginInProgress)
            }
        }
    }

    /**
     * False when there is no current account.
     */
    val isRegus: Boolean
        get() {
            val accountManager =
                ServiceManager.getInstance().getManager("account") as IAccountManager
            val account = accountManager.currentAccount
            return account?.tenant == AccountModel.Tenant.REGUS
        }

    /**
     * On success the unlinked device is removed from the current list and the list is posted
     * again; on failure a one-shot event is sent on the main thread.
     */
    fun unlinkDevice(accountId: String, deviceDomainModel: DeviceDomainModel) {
        val devicesInteractor = DevicesInteractor.getInstance()

        viewModelScope.launch(Dispatchers.IO) {
            when (val result = devicesInteractor.unlinkDevice(accountId, deviceDomainModel)) {
                is Result.Success -> {
                    val currentDevices = _connectedDevices.value as MutableList<DeviceDomainModel>
                    currentDevices.remove(deviceDomainModel)
                    _connectedDevices.postValue(currentDevices)
                }
                is Result.Failure -> _deviceUnlinkFailedEvent.notifyOnMain()
            }
        }
    }

    /**
     * True only when an account exists and all three of its acceptance flags are set.
     */
    fun isTermsAccepted(): Boolean {
        val accountManager =
            ServiceManager.getInstance().getManager("account") as IAccountManager
        val account = accountManager.currentAccount
        return account != null && account.isInboundAccepted && account.isOutboundAccepted && account.is911Accepted
    }
}
