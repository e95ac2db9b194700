/*
 * Implements the shared login and logout flow on top of managers looked up by string key from
 * ServiceManager. The suspend login authenticates through the repository and checks the voicemail
 * pin/password sync setting. It then hands off to the non-suspend login, which builds or reuses an
 * AccountModel, lets the subclass fill it through updateAccountData, and runs onLoginSuccessful on
 * HTTP 200. Errors at both levels are returned as LoginResult codes instead of being thrown.
 * Logout runs either as a queued worker job or inline in logoutSilent, and mJobLogoutId blocks
 * overlap: it is set before teardown starts and cleared when it ends.
 */
package com.dortevik.android.asl.login.managers

import android.content.Context
import android.text.TextUtils
import com.dortevik.android.asl.account.managers.AccountManager
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.devices.managers.DevicesManager
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.LogoutEvent
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.executor.WorkerJob
import com.dortevik.android.asl.login.iam.repository.IamLoginRepository
import com.dortevik.android.asl.managers.AbsManager
import com.dortevik.android.asl.managers.AccountPreferencesManager
import com.dortevik.android.asl.managers.ApiTokenStore
import com.dortevik.android.asl.managers.ContactsManager
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.PreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.UpdateManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.messaging.verification.domain.VerificationManagerImpl
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.LoginData
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.android.asl.models.webapi.AuthenticateResult
import com.dortevik.android.asl.models.webapi.KazooDeviceSipData
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip
import com.dortevik.android.asl.models.webapi.KazooUserWebModel
import com.dortevik.android.asl.network.exceptions.Network401Exception
import com.dortevik.android.asl.network.exceptions.Network403Exception
import com.dortevik.android.asl.network.exceptions.Network503Exception
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.password.PasswordChecker
import com.dortevik.android.asl.pushtoken.PushTokenManager
import com.dortevik.android.asl.repository.login.LoginRepository
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.getUniqueUserKey
import com.dortevik.android.asl.utils.SystemUtils
import com.dortevik.jcc.types.CLTypes
import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Locale
import java.util.UUID

/**
 * Manager which handles login/logout operations. Implements common logic for login/logout.
 */
abstract class AbsLoginManager(
    context: Context,
    private val repository: LoginRepository,
    private val iamLoginRepository: IamLoginRepository
) : AbsManager(context), ILoginManager {

    /**
     * KEY_LOGIN_CLIENT_VERSION is written on each successful login and read by isReloginRequired,
     * where an empty stored value forces a relogin.
     */
    companion object {
        /**
         * Device name prefix for Kazoo registration
         */
        private const val DEVICE_NAME_PREFIX = "Android app: "
        /**
         * Tag for disabling Kazoo device
         */
        private const val DISABLE_KAZOO_DEVICE = "disable_kazoo_device"
        /**
         * Tag for reset password job
         */
        private const val RESET_PASSWORD_JOB_TAG = "reset_password_job_tag"
        /**
         * Login job tag to make a group
         */
        private const val JOB_LOGIN_GROUP_TAG = "JOB_LOGIN_TAG"
        /**
         * Login job id group
         */
        private const val JOB_LOGIN_GROUP_ID = "AbsLoginManager.group"
        /**
         * Login job id
         */
        private const val JOB_LOGIN_ID = "AbsLoginManager"
        /**
         * Last client version used to log user in
         */
        const val KEY_LOGIN_CLIENT_VERSION = "login_manager_client_version"
    }

    /**
     * Logout job id
     */
    private var mJobLogoutId: String? = null


    /**
     * Applied to the authenticated userName in prepareLoginAccount, and the result becomes the
     * stored account login.
     */
    abstract fun formatLoginNumber(number: String): String

    /**
     * Used by getExistingAccount only when the typed number matches no account and the raw SPN
     * name is non-empty.
     */
    abstract fun formatSpnUserName(spnUserName: String): String

    /**
     * Normalizes the typed number for the account lookup in getExistingAccount and for the
     * favorites comparison in updateUserDataForAccount.
     */
    abstract fun getLoginNumberForExistingAccounts(rawNumber: String): String

    /**
     * Called by the non-suspend login with the prepared account and the tenant from
     * authentication; only a webAuthCode of HTTP_OK in its result leads to onLoginSuccessful, and
     * anything it throws is mapped to a LoginResult there.
     */
    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    abstract fun updateAccountData(account: AccountModel, tenant: String): LoginResult

    /**
     * Writes the device through AccountPreferencesManager, then reads it back by account and
     * device id; a missing or still disabled device yields AUTH_CODE_FAILED_TO_ENABLE, while null
     * means success, so callers continue only on null.
     */
    @Throws(IOException::class, NetworkException::class)
    protected fun updateKazooDevice(kazooDevice: KazooDeviceWithSip?, account: AccountModel) : LoginResult? {
        val accountPrefsManager = ServiceManager.getInstance().getManager("account_prefs") as AccountPreferencesManager
        accountPrefsManager.updateKazooDevice(kazooDevice, account)
        val updatedDeviceId = accountPrefsManager.getKazooDeviceByDeviceId(
            account.accountId, account.deviceId
        )
        if (updatedDeviceId == null || !updatedDeviceId.data.enabled) {
            return LoginResult("", LoginResult.AUTH_CODE_FAILED_TO_ENABLE)
        }
        return null
    }

    /**
     * Updates user data (favorite contacts) for the logged in account
     */
    fun updateUserDataForAccount(
        rawLoginNumber: String,
        accountLogin: String,
        accountExtension: String
    ) {
        // The normalized number is compared with the account login; only when they differ are
        // favorites stored under that number moved to the new login and extension.
        val loginNumber = getLoginNumberForExistingAccounts(rawLoginNumber)
        // if customer is SPN manager (not SPN subuser), then login & spnUserName will be matched
        if (!isUserNameSpn(loginNumber, accountLogin)) {
            // Move all favorite contacts to the new account number
            val managerService = ServiceManager.getInstance().getManager("contacts") as ContactsManager
            managerService.updateFavoritesForNewAccountNumber(loginNumber, accountExtension, accountLogin)
        }
    }

    /**
     * Only extension and level are set here; every other field is filled by prepareLoginAccount
     * right after.
     */
    fun createNewAccount(loginData: LoginData): AccountModel = AccountModel().apply {
        extension = loginData.extension
        level = "Premier"
    }

    /**
     * Check if password security requirements are fulfilled
     */
    private fun isPasswordSecure(password: String): Boolean { return PasswordChecker().isValid(password) == null }

    /**
     * User authentication
     */
    @Throws(NetworkException::class, IOException::class)
    private fun authenticateUser(login: String, extension: String, password: String): AuthenticateResult {
        // Reports failure by throwing rather than by a status value, so each caller depends on the
        // exception mapping to turn it into a LoginResult or let it propagate.
        return repository.authenticateUser(login, extension, password)
    }

    /**
     * Points both the web API manager and the repository at webServer before authenticating, so
     * authentication and the later voicemail request go to that server.
     */
    override suspend fun login(
        credentials: LoginData, webServer: String, sipServer: String, needToRegisterPush: Boolean
    ): LoginResult {
        val webApiManager = ServiceManager.getInstance().getManager("web_api") as WebAPIManager
        webApiManager.setEndpoint(webServer)
        repository.updateUrl(webServer)
        try {
            val authenticateResult =
                authenticateUser(credentials.number, credentials.extension, credentials.password)
            // If the config or its data is absent, pinPassSync falls back to true, and the
            // password strength check below is skipped.
            val kazooVoicemailConfig = webApiManager.getKazooAccountVoicemailConfig(authenticateResult.accountId).data
            val pinPassSync = kazooVoicemailConfig?.pinPassSync ?: true

            // Example: pinPassSync false with a password that PasswordChecker rejects returns
            // AUTH_PASSWORD_INSECURE carrying the account and owner ids, and no account is
            // prepared or stored.
            if (!pinPassSync && !isPasswordSecure(credentials.password)) {
                return LoginResult(
                    "", LoginResult.AUTH_PASSWORD_INSECURE, 0, "", authenticateResult.accountId, authenticateResult.ownerId
                )
            }

            // Passes isSso false and no roleId, and reuses the authenticateResult already
            // obtained, so credentials are not sent a second time.
            val loginResult = login(
                credentials, webServer, sipServer, false, null, needToRegisterPush, authenticateResult
            )
            val preferenceManager = ServiceManager.getInstance().getManager("preference") as PreferencesManager
            // Stored after the inner login returns, whatever its result code, under a key built by
            // getUniqueUserKey from account id and extension.
            preferenceManager.putBoolean(getUniqueUserKey(authenticateResult.accountId, credentials.extension, "key_pin_pass_sync"), pinPassSync)
            return loginResult
        } catch (e: Exception) {
            // Ids are null here because this catch also covers failures of authentication itself,
            // before any id is known.
            return e.toLoginResult(null, null)
        }
    }

    /**
     * Looks up an existing account by typed number, then by authenticated userName as SPN name; a
     * found account is removed from storage and reused, otherwise a new one is created, and in
     * both cases the fields below are overwritten from the server response.
     */
    private fun prepareLoginAccount(
        loginData: LoginData, webServer: String, sipServer: String, isSso: Boolean, roleId: Long?,
        authenticateResult: AuthenticateResult
    ): AccountModel {
        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        val existingAccount = getExistingAccount(loginData, authenticateResult.userName)
        val loginAccount: AccountModel = if (existingAccount == null) {
            createNewAccount(loginData)
        } else {
            // remove old model, the updated one is stored later
            accountManager.removeAccount(existingAccount)
            existingAccount
        }

        loginAccount.apply {
            this.isSso = isSso
            login = formatLoginNumber(authenticateResult.userName)

            // An empty customerPk is replaced by a fixed placeholder, so the stored field is never
            // empty.
            customerPk = if (TextUtils.isEmpty(authenticateResult.customerPk)) "Tmp customer_pk" else authenticateResult.customerPk
            host = sipServer
            oomaUrl = webServer
            password = loginData.password
            // displayName keeps the raw typed number; onAccountReady later stores it as the last
            // active login for non-SSO accounts.
            displayName = loginData.number
            accountId = authenticateResult.accountId
            ownerId = authenticateResult.ownerId
            // A null roleId leaves any value already on a reused account unchanged.
            roleId?.let { this.roleId = it } // If sign in with IAM, we need to fill this field
        }
        return loginAccount
    }

    /**
     * Takes an already obtained AuthenticateResult; the suspend overload calls it with isSso false
     * and no roleId.
     */
    override fun login(
        loginData: LoginData, webServer: String, sipServer: String, isSso: Boolean,
        roleId: Long?, needToRegisterPush: Boolean, authenticateResult: AuthenticateResult
    ): LoginResult {
        var accountId: String? = null
        var ownerId: String? = null
        val loginAccount: AccountModel
        try {
            loginAccount = prepareLoginAccount(loginData, webServer, sipServer, isSso, roleId, authenticateResult)
            // Assigned only after prepareLoginAccount succeeds, so a failure while preparing
            // reports null ids.
            accountId = authenticateResult.accountId

            ownerId = authenticateResult.ownerId
            val tenant = authenticateResult.tenant
            val loginResult = updateAccountData(loginAccount, tenant)
            // Any other code is returned as is, without deactivating other accounts, storing the
            // client version or registering push.
            if (loginResult.webAuthCode == HttpURLConnection.HTTP_OK) {
                onLoginSuccessful(loginData.number, loginAccount, needToRegisterPush)
            }
            return loginResult
        } catch (e: Exception) {
            return e.toLoginResult(accountId, ownerId)
        }
    }

    /**
     * NetworkException keeps its HTTP status and the ids, any other IOException maps to
     * AUTH_CODE_NO_CONNECTION, and everything else to AUTH_CODE_OTHER_ERROR; the last two carry no
     * ids.
     */
    private fun Exception.toLoginResult(accountId: String?, userId: String?): LoginResult = when (this) {
        is NetworkException -> this.toLoginResult(accountId, userId)
        is IOException -> LoginResult(this.message, LoginResult.AUTH_CODE_NO_CONNECTION)

        else -> LoginResult(this.message, LoginResult.AUTH_CODE_OTHER_ERROR)
    }

    /**
     * 401, 403 and 503 subclasses map to the matching HttpURLConnection codes and any other
     * NetworkException to AUTH_CODE_OTHER_ERROR, each carrying the server errorCode and errorCause
     * plus the given ids.
     */
    private fun NetworkException.toLoginResult(accountId: String?, userId: String?): LoginResult = when (this) {
        is Network401Exception -> LoginResult(
            this.message, HttpURLConnection.HTTP_UNAUTHORIZED,
            errorCode, errorCause, accountId, userId
        )

        is Network403Exception -> LoginResult(
            this.message, HttpURLConnection.HTTP_FORBIDDEN,
            errorCode, errorCause, accountId, userId
        )

        is Network503Exception -> LoginResult(
            this.message, HttpURLConnection.HTTP_UNAVAILABLE,
            errorCode, errorCause, accountId, userId
        )

        else -> LoginResult(
            this.message, LoginResult.AUTH_CODE_OTHER_ERROR,
            errorCode, errorCause, accountId, userId
        )
    }

    /**
     * User successfully logged in with new credentials then we should logout from all accounts
     * (for SPN users) and update contacts by user number.
     */
    private fun onLoginSuccessful(
        rawLoginNumber: String, loginAccount: AccountModel, needToRegisterPush: Boolean
    ) {
        // Every stored account is made inactive before the new account is handed to
        // onLoginAccountReady, so no earlier account stays marked active.
        logoutAllAccounts()

        val preferenceManager = ServiceManager.getInstance().getManager("preference") as PreferencesManager
        // Storing the app version here, together with removing key_need_to_relogin below, is what
        // makes isReloginRequired false afterwards, provided the version is non-empty.
        preferenceManager.putString(KEY_LOGIN_CLIENT_VERSION, SystemUtils.getVersion(context))

        updateUserDataForAccount(
            rawLoginNumber, loginAccount.login, loginAccount.extension
        )

        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        accountManager.onLoginAccountReady(loginAccount)
        // Cancels the push token of whatever account is current after the handover, before any new
        // registration below; its boolean result is ignored here.
        accountManager.currentAccount?.let {
            unregisterPushToken(it)
        }

        // reset relogin and logout flags
        preferenceManager.removeKey("key_need_to_relogin")
        // Clearing key_need_to_logout makes isUserSessionValid true again after
        // invalidateCurrentSession.
        preferenceManager.removeKey("key_need_to_logout")

        // register push token for the logged in account
        if (needToRegisterPush) {
            val pushTokenManager = ServiceManager.getInstance()
                .getManagerV2("push_token_v2") as PushTokenManager
            // A false status is only logged; the login still returns as successful.
            val tokenStatus = pushTokenManager.updateTokenRegistration(loginAccount)
            if (!tokenStatus) {
                ASLog.e("Failed to register push after relogin - GoogleApiException")
            }
        }
    }

    /**
     * Checks if an account with a user name or with a SPN's username already exists
     *
     * @param loginData  - phone number and extension (optional)
     * @param spnUserNameRaw - spn user name raw, could be empty
     * @return null, if account doesn't exist, otherwise exist account
     */
    fun getExistingAccount(loginData: LoginData, spnUserNameRaw: String): AccountModel? {
        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        // Both lookups use the extension from loginData, so the same number with a different
        // extension counts as a different account.
        val loginNumber = getLoginNumberForExistingAccounts(loginData.number)
        var existingAccount =
            accountManager.getAccount(loginNumber, loginData.extension)

        // Example: the typed number matches no account and userName is non-empty, so the lookup is
        // retried with formatSpnUserName applied; with an empty userName null is returned after
        // the first lookup.
        if (existingAccount == null && spnUserNameRaw.isNotEmpty()) {
            val spnUserName = formatSpnUserName(spnUserNameRaw)
            existingAccount =
                accountManager.getAccount(spnUserName, loginData.extension)
        }

        return existingAccount
    }

    /**
     * Compare user names
     *
     */
    private fun isUserNameSpn(userName: String, spnUserName: String) =
        ContactUtils.compareNumbers(userName, spnUserName)

    /**
     * Indicates whether there is logout job works.
     */
    private val isLogoutInProgress: Boolean
        get() {
            // Read under the class lock, the same lock used when logout and logoutSilent set the
            // id.
            synchronized(AbsLoginManager::class.java) { return !TextUtils.isEmpty(mJobLogoutId) }
        }

    /**
     * Turns false as soon as a logout id is set, even though the account stays active until the
     * teardown deactivates it.
     */
    override val isUserSessionActive: Boolean
        get() = isLoggedIn && !isLogoutInProgress

    /**
     * A null current account, or a missing API token, counts as not logged in.
     */
    private val isLoggedIn: Boolean
        get() = (ServiceManager.getInstance().getManager("account") as AccountManager).currentAccount?.isActive == true && ApiTokenStore.isTokenExists()

    override suspend fun updateIamToken() {
        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        val currentAccount = accountManager.currentAccount
        // Only SSO accounts hold an IAM token to refresh; for any other account this does nothing.
        if (currentAccount?.isSso == true) {
            iamLoginRepository.updateIamAccessToken()
        }
    }

    /**
     * The teardown is queued, not run here; the id is set before LogoutEvent is posted, so
     * listeners already see isUserSessionActive false, and further calls are skipped until
     * onJobFinish clears the id.
     */
    override fun logout(type: ILoginManager.LogoutType) {
        if (!TextUtils.isEmpty(mJobLogoutId)) {
            ASLog.d("logout: Logout job is already running. Skipping new logout job...")
            return
        }

        val logoutJob = WorkerJob.Builder.networkBuilder()
            .runnable(object : JobRunnable() {
                override fun onJobRun() {
                    val accountManager =
                        ServiceManager.getInstance().getManager("account") as AccountManager
                    val account = accountManager.currentAccount

                    // Runs before the null check so EMERGENCY and ENCRYPTION_FAIL still wipe or
                    // deactivate stored accounts when no account is current.
                    makeAccountInactive(account, type)
                    if (account == null) return

                    // Results of the device and push steps are ignored here, unlike in
                    // logoutSilent, where either failure aborts the logout.
                    disableKazooDevice(account)
                    unregisterPushToken(account)
                    val loggerManager = ServiceManager.getInstance()
                        .getManager("logger") as ILoggerManager
                    loggerManager.clearUserData()
                    // runBlocking lets the suspend IAM logout run inside the synchronous job body.
                    runBlocking { removeIamTokensIfNeeded(type, account.isSso) }

                    val verificationManager =
                        ServiceManager.getInstance().getManagerV2("verification_manager") as VerificationManagerImpl
                    verificationManager.saveVerificationPassed(false, account)
                }

                // Clears the pending logout flag, releases every manager and resets UpdateManager,
                // and only then clears the id so another logout can start.
                override fun onJobFinish() {
                    val preferencesManager = ServiceManager.getInstance()
                        .getManager("preference") as PreferencesManager
                    preferencesManager.removeKey("key_need_to_logout")

                    ServiceManager.getInstance().releaseAll()
                    UpdateManager.reset()
                    mJobLogoutId = null
                }
            })
            .groupId(JOB_LOGIN_GROUP_ID)
            .build()
        synchronized(AbsLoginManager::class.java) { mJobLogoutId = logoutJob.id }

        eventBus.post(LogoutEvent(type))
        // Listeners get LogoutEvent before the job is handed to performJob.
        performJob(logoutJob)
    }

    /**
     * SWITCH_ROLE keeps the IAM tokens for the new role; for other types on an SSO account the
     * refresh token is revoked through the repository, then removed locally, and nothing happens
     * when no tokens are stored.
     */
    internal suspend fun removeIamTokensIfNeeded(type: ILoginManager.LogoutType, isSso: Boolean) {
        if (isSso && type != ILoginManager.LogoutType.SWITCH_ROLE) {
            ApiTokenStore.getIamTokens()?.let {
                iamLoginRepository.logout(it.refreshToken)
                ApiTokenStore.removeIamTokens()
            }
        }

    }

    /**
     * Runs the same teardown inline and reports whether it completed; a random UUID marks the
     * logout as running, so isUserSessionActive turns false and concurrent calls return false.
     */
    override suspend fun logoutSilent(type: ILoginManager.LogoutType): Boolean {
        if (!TextUtils.isEmpty(mJobLogoutId)) {
            ASLog.d("logoutSilent: Logout job is already running. Skipping new logout job...")
            return false
        }

        synchronized(AbsLoginManager::class.java) { mJobLogoutId = UUID.randomUUID().toString() }

        val accountManager =
            ServiceManager.getInstance().getManager("account") as AccountManager
        val account = accountManager.currentAccount
        // No current account counts as success with nothing torn down, and managers are not
        // released.
        if (account == null) {
            synchronized(AbsLoginManager::class.java) { mJobLogoutId = null }
            return true
        }
        // Device and push failures return false before anything local changes, so the account
        // stays active and the call can be repeated.
        if (!disableKazooDevice(account)) {
            synchronized(AbsLoginManager::class.java) { mJobLogoutId = null }
            return false
        }
        if (!unregisterPushToken(account)) {
            synchronized(AbsLoginManager::class.java) { mJobLogoutId = null }
            return false
        }
        // Deactivation comes only after both remote steps succeed, and a non-null account always
        // reaches it here.
        makeAccountInactive(account, type)
        val loggerManager = ServiceManager.getInstance()
            .getManager("logger") as ILoggerManager
        loggerManager.clearUserData()
        removeIamTokensIfNeeded(type, account.isSso)

        // No LogoutEvent is posted and key_need_to_logout is left untouched, unlike the job in
        // logout.
        ServiceManager.getInstance().releaseAll()
        UpdateManager.reset()

        synchronized(AbsLoginManager::class.java) { mJobLogoutId = null }

        return true
    }

    /**
     * Makes account inactive in accounts database.
     *
     * @param account current activated account
     * @param type    type of logout
     */
    private fun makeAccountInactive(account: AccountModel?, type: ILoginManager.LogoutType) {
        // NORMAL, AUTO and SWITCH_ROLE deactivate only the given account; EMERGENCY deletes stored
        // account models by passing a fresh AccountModel to deleteAllSpecifiedModels;
        // ENCRYPTION_FAIL deactivates all accounts; any other type does nothing.
        val serviceManager = ServiceManager.getInstance()
        when (type) {
            ILoginManager.LogoutType.NORMAL, ILoginManager.LogoutType.AUTO, ILoginManager.LogoutType.SWITCH_ROLE -> {
                account?.let {
                    val accountManager =
                        serviceManager.getManager("account") as AccountManager
                    it.isActive = false
                    accountManager.updateAccount(it)
                }
            }

            ILoginManager.LogoutType.EMERGENCY -> {
                val modelStorageManager =
                    serviceManager.getManager("model_storage") as ModelStorageManager
                modelStorageManager.deleteAllSpecifiedModels(AccountModel())
            }

            ILoginManager.LogoutType.ENCRYPTION_FAIL -> {
                this.logoutAllAccounts()
            }

            else -> Unit
        }
    }

    /**
     * Disables kazoo device for this particular account
     */
    private fun disableKazooDevice(account: AccountModel): Boolean {
        // Returns true when no device is stored for the account, and false only on network or
        // connection errors; otherwise the device is flagged disabled and written back.
        return try {
            val webAccountPrefsManager = ServiceManager.getInstance()
                .getManager("account_prefs") as AccountPreferencesManager
            val device = webAccountPrefsManager.getKazooDeviceByDeviceId(account.accountId, account.deviceId)
                ?: return true
            device.data.enabled = false
            webAccountPrefsManager.updateKazooDevice(device, account)
            true
        } catch (e: NetworkException) {
            ASLog.e("Network error occurred during disabling Kazoo device.", e)
            false
        } catch (e: IOException) {
            ASLog.e("Connection error occurred during disabling Kazoo device.", e)
            false
        }
    }

    /**
     * Cancels the registration of the token in Kazoo.
     *
     * @param account current activated account
     */
    private fun unregisterPushToken(account: AccountModel): Boolean {
        val manager =
            ServiceManager.getInstance().getManagerV2("push_token_v2") as PushTokenManager
        manager.cancelTokenRegistration(account)
        // Success means the manager reports no registered token after cancelling, whatever the
        // cancel call itself did.
        return !manager.isTokenRegistered()
    }

    protected fun logoutAllAccounts() {
        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        // Each account is written back with isActive false one at a time; none is removed.
        for (accountModel in accountManager.allAccountsWithoutCredentials) {
            accountModel.isActive = false
            accountManager.updateAccount(accountModel)
        }
    }

    protected fun clearTermsAndConditions(account: AccountModel) {
        // The change stays in memory; callers must store the account, after which termsAccepted
        // and isLoggedInCompletely report false while it is current.
        account.isOutboundAccepted = false
        account.isInboundAccepted = false
        account.is911Accepted = false
        account.callingMode = AccountModel.CallMode.DISABLED
    }

    /**
     * Needs an active session plus inbound, outbound and 911 acceptance and passed onboarding on
     * the current account.
     */
    override val isLoggedInCompletely: Boolean
        get() = isUserSessionActive && termsAccepted()

    private fun termsAccepted(): Boolean {
        val accountManager =
            ServiceManager.getInstance().getManager("account") as IAccountManager
        val account = accountManager.currentAccount
        return if (account != null) {
            account.isInboundAccepted &&
                    account.isOutboundAccepted &&
                    account.is911Accepted &&
                    account.isOnboardingPassed
        } else {
            false
        }
    }

    /**
     * Activates the account and stores its data for logger and preferences
     */
    protected fun onAccountReady(accountModel: AccountModel) {
        accountModel.id = 0
        accountModel.isActive = true
        val serviceManager = ServiceManager.getInstance()
        val localizationManager = serviceManager.getManager("localization") as ILocalizationManager
        val currentDialplan = localizationManager.currentDialplan
        val loggerManager = serviceManager.getManager("logger") as ILoggerManager
        // The logger gets the current dialplan name, or US when no dialplan is set.
        loggerManager.setUserData(
            accountModel.login, accountModel.extension, accountModel.customerPk,
            if (currentDialplan == null) "US" else currentDialplan.name
        )
        loggerManager.logCSLEventUIEvent(
            CLTypes.GaCategory.GA_CAT_USER_LOGIN,
            CLTypes.GaAction.GA_USER_LOGIN_LOGIN_SUCCESSFUL
        )
        val preferencesManager = serviceManager.getManager("preference") as PreferencesManager
        // Batch mode groups the writes below; for SSO accounts only the API URL is written, so the
        // last non-SSO login and extension stay in place.
        preferencesManager.startBatchMode()
        preferencesManager.putString("key_default_api_url", accountModel.oomaUrl)
        if (!accountModel.isSso) {
            preferencesManager.putString("last_active_account_login", accountModel.displayName)
            preferencesManager.putString("last_active_account_extension", accountModel.extension)
        }
        preferencesManager.endBatchMode()
    }

    override val isReloginRequired: Boolean
        get() {
            val preferencesManager =
                ServiceManager.getInstance().getManager("preference") as PreferencesManager
            val clientVersion = preferencesManager.getString(KEY_LOGIN_CLIENT_VERSION, "")
            // Example: after a fresh install no client version is stored, so this is true even
            // though the relogin flag is false; onLoginSuccessful writes the version and removes
            // the flag.
            return preferencesManager.getBoolean("key_need_to_relogin", false) || TextUtils.isEmpty(clientVersion)
        }

    override fun invalidateCurrentSession() {
        val preferencesManager =
            ServiceManager.getInstance().getManager("preference") as PreferencesManager
        // Only sets a flag and logs nothing out; isUserSessionValid reads it, and both
        // onLoginSuccessful and the logout job clear it.
        preferencesManager.putBoolean("key_need_to_logout", true)
    }

    override val isUserSessionValid: Boolean
        get() {
            val preferencesManager =
                ServiceManager.getInstance().getManager("preference") as PreferencesManager
            return !preferencesManager.getBoolean("key_need_to_logout", false)
        }

    protected fun createDeviceName(userModelData: KazooUserWebModel.Data): String {
        // Example: first name A, last name B gives the prefix, then A B, a space and the device
        // name from SystemUtils.
        return DEVICE_NAME_PREFIX + getName(userModelData) + " " + SystemUtils.getDeviceName()
    }

    /**
     * Generates a device name, adding a numeric postfix if a device with a similar name already exists
     */
    @Throws(InterruptedException::class)
    protected fun generateDeviceName(
        accountId: String, userId: String, deviceNameTemplate: String, deviceId: String
    ): String? {
        val devicesManager = ServiceManager.getInstance().getManagerV2("devices") as DevicesManager
        var generatedDeviceName: String? = null
        runBlocking {
            // A failed request or a null list yields the template unchanged; otherwise only other
            // devices, skipping deviceId, whose names start with the template ignoring case, are
            // lowercased and passed to calculateDeviceNamePostfix.
            generatedDeviceName = when (val result = devicesManager.getConnectedDevices(accountId, userId, false)) {
                is Result.Failure -> deviceNameTemplate
                is Result.Success -> result.data?.let { devices ->
                    val similarNames = devices
                        .filter { device ->
                            device.id != deviceId &&
                                    device.name?.lowercase(Locale.ROOT)
                                        ?.startsWith(deviceNameTemplate.lowercase(Locale.ROOT)) == true
                        }
                        .mapNotNull { device -> device.name?.lowercase(Locale.ROOT) }
                    deviceNameTemplate + calculateDeviceNamePostfix(
                        deviceNameTemplate.lowercase(Locale.ROOT), similarNames
                    )
                } ?: deviceNameTemplate
            }
        }
        return generatedDeviceName
    }

    /**
     * Inputs are expected lowercased, as generateDeviceName passes them. Example: template phone
     * with similar names phone and phone (2) returns " (3)"; if phone itself is not in the list
     * the result is empty, even when phone (2) is.
     */
    internal fun calculateDeviceNamePostfix(deviceNameTemplate: String, similarNames: List<String>): String {
        if (similarNames.contains(deviceNameTemplate)) {
            var index = 2
            while (true) {
                if (!similarNames.any { it == "$deviceNameTemplate ($index)" }) {
                    return " ($index)"
                }
                index++
            }
        }
        return ""
    }

    private fun getName(userModelData: KazooUserWebModel.Data): String {
        return userModelData.firstName + " " + userModelData.lastName
    }

    protected fun isDeviceNamesEquals(currentDeviceName: String, newDeviceName: String?): Boolean {
        // A null new name never matches, since currentDeviceName cannot be null.
        return currentDeviceName == newDeviceName
    }

    protected fun setDeviceLastLoginDate(device: KazooDeviceWithSip) {
        val calendar = Calendar.getInstance()
        // WEB_DATE_FORMAT is shared through KazooDeviceSipData, so giving it this calendar affects
        // every other user of that formatter too.
        KazooDeviceSipData.WEB_DATE_FORMAT.calendar = calendar
        val lastLoginDate = KazooDeviceSipData.WEB_DATE_FORMAT.format(calendar.time)
        // Creates extraInfo only when absent, so other fields already in it are kept while the
        // date is set.
        val extraInfo = device.data.extraInfo ?: device.data.ExtraInfo()
        extraInfo.lastLoginDate = lastLoginDate
        device.data.extraInfo = extraInfo
    }

    /**
     * Returns quietly when there is no current account with credentials. SSO accounts refresh
     * through roleId and login and are skipped when roleId is null; others repeat credential
     * authentication, whose result is discarded, so only its exceptions reach the caller.
     */
    override suspend fun reauthenticate() {
        val accountManager = ServiceManager.getInstance().getManager("account") as AccountManager
        val account = accountManager.currentAccountFullCredentials ?: return
        if (account.isSso) {
            account.roleId?.let {
                iamLoginRepository.updateAccessToken(it, account.login)
            }
        } else {
            authenticateUser(account.login, account.extension, account.password)
        }
    }
}
