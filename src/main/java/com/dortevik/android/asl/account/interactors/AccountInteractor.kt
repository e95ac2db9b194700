/*
 * Gathers the profile actions for the signed-in account: reading its identifiers, checking and
 * changing the password, loading SSO roles, reading and refreshing the voicemail PIN sync flag,
 * and logging out. Managers come from the ServiceManager by string key. The preference and web API
 * managers are looked up on every access, and the others once, at construction. Identifiers are
 * read from an account snapshot taken at construction, which only a successful single-argument
 * changePassword refreshes. isPinPassword and requestIsPinPassword read the live current account
 * instead, and share the sync flag stored in preferences.
 */
package com.dortevik.android.asl.account.interactors

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.login.iam.interactors.models.IamRoleDomainModel
import com.dortevik.android.asl.login.iam.repository.IamLoginRepositoryFactory
import com.dortevik.android.asl.managers.PreferencesManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.managers.directnumbers.models.DirectNumbersDomainModel
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.ILoginManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.getUniqueUserKey
import com.dortevik.jcc.types.CLTypes.GaAction.GA_PROFILE_ACCOUNT_LOGOUT
import com.dortevik.jcc.types.CLTypes.GaAction.GA_PROFILE_ATTEMPT
import com.dortevik.jcc.types.CLTypes.GaAction.GA_PROFILE_CHANGED
import com.dortevik.jcc.types.CLTypes.GaAction.GA_PROFILE_FAILED
import com.dortevik.jcc.types.CLTypes.GaCategory.GA_CAT_PROFILE_PASSWORD

internal class AccountInteractor {

    private val serviceManager = ServiceManager.getInstance()

    /**
     * The getter runs the ServiceManager lookup and cast again on each access instead of keeping
     * the result.
     */
    private val preferencesManager: PreferencesManager
        get() = ServiceManager.getInstance()
            .getManager("preference") as PreferencesManager

    private val webApiManager: WebAPIManager
        get() = ServiceManager.getInstance()
            .getManager("web_api") as WebAPIManager

    private val loggerManager: ILoggerManager = serviceManager
        .getManager("logger") as ILoggerManager

    private val accountManager: IAccountManager = serviceManager
        .getManager("account") as IAccountManager

    private val loginManager: ILoginManager = serviceManager
        .getManager("login") as ILoginManager

    private val configurationManager = serviceManager
        .getManager("configuration") as IConfigurationManager

    private val configurationModel: ConfigurationModel get() = configurationManager.configuration

    /**
     * companyNumber, deviceId, extensionText and getProfileRoles read this snapshot, so a change
     * of account is not seen here until a password change succeeds and reassigns it.
     */
    private var currentAccountWithPassword: AccountModel? = accountManager.currentAccount

    val isIsolatedExtension: Boolean
        get() = configurationModel.isIsolatedExtensionEnabled

    val companyNumber: String
        get() = currentAccountWithPassword?.login.orEmpty()

    val deviceId: String
        get() = currentAccountWithPassword?.deviceId.orEmpty()

    val extensionText: String
        get() = currentAccountWithPassword?.extension.orEmpty()

    private val isSso: Boolean
        get() = accountManager.currentAccount?.isSso == true

    /**
     * With no current account this gives false without reading preferences. Otherwise it returns
     * isPinPassword unchanged.
     */
    val allowChangeVoicemailPin: Boolean
        get() = currentAccount?.let { isPinPassword } ?: false

    val directNumbers: Result<DirectNumbersDomainModel> get() = accountManager.getDirectNumbers()

    private val currentAccount: AccountModel? get() = accountManager.currentAccount

    /**
     * Roles are only available for SSO accounts; other accounts get an empty list.
     */
    suspend fun getProfileRoles(): Result<List<IamRoleDomainModel>> {
        // The SSO check reads the snapshot, whereas the private isSso reads the live current
        // account.
        return if (currentAccountWithPassword?.isSso == true) {
            val repository = IamLoginRepositoryFactory().create()
            val accessToken = repository.getIamTokensLocally()?.accessToken
            // A missing or empty locally stored access token gives IncorrectDataError without
            // calling getRoles.
            if (!accessToken.isNullOrEmpty()) {
                repository.getRoles(accessToken)
            } else {
                Result.Failure(Error.IncorrectDataError)
            }
        } else {
            Result.Success(emptyList())
        }
    }

    fun isCurrentPasswordCorrect(password: String): Boolean {
        // If there are no stored full credentials, the right side is null, so any password gives
        // false.
        return password == accountManager.currentAccountFullCredentials?.password
    }

    suspend fun changePassword(password: String): Boolean {
        // The attempt event in also runs after the outcome branch, so a success logs CHANGED and
        // then ATTEMPT.
        return when (val result = accountManager.updatePassword(password)) {
            is Result.Success -> {
                // Refreshes the snapshot, so the identifier properties show the updated account.
                currentAccountWithPassword = accountManager.currentAccount
                ASLog.d("Password is updated")
                loggerManager.logCSLEventUIEvent(
                    GA_CAT_PROFILE_PASSWORD,
                    GA_PROFILE_CHANGED
                )
                true
            }
            is Result.Failure -> {
                with(result.error) {
                    // Only IOError and NetworkError log a FAILED event. Any other error returns
                    // false and logs only the attempt.
                    when (this) {
                        is Error.IOError -> {
                            ASLog.e("Connection error occurred during password update procedure.")
                            loggerManager.logCSLEventUIEvent(
                                GA_CAT_PROFILE_PASSWORD,
                                GA_PROFILE_FAILED
                            )
                        }
                        is NetworkError -> {
                            ASLog.e("Network error occurred during password update procedure.")
                            loggerManager.logCSLEventUIEvent(
                                GA_CAT_PROFILE_PASSWORD,
                                GA_PROFILE_FAILED
                            )
                        }
                    }
                }
                false
            }
        }.also {
            // Every attempt is logged, whatever the outcome
            loggerManager.logCSLEventUIEvent(
                GA_CAT_PROFILE_PASSWORD,
                GA_PROFILE_ATTEMPT
            )
        }
    }

    /**
     * This overload passes the explicit ids through, and neither refreshes the snapshot nor logs
     * any events.
     */
    suspend fun changePassword(password: String, accountId: String, userId: String): Result<Void> {
        return accountManager.updatePassword(
            password,
            accountId,
            userId
        )
    }

    // Whether the voicemail PIN is kept in sync with the password; never for SSO accounts
    val isPinPassword: Boolean
        get() {
            if (isSso) {
                return false
            }
            // The key comes from the current account, and the default is true when nothing has
            // been stored yet.
            return preferencesManager.getBoolean(
                currentAccount?.getUniqueUserKey(
                    "key_pin_pass_sync"
                ), true
            )
        }

    fun requestIsPinPassword(): Result<Boolean> {
        // With no current account this returns LogoutError, and no request is made.
        currentAccount?.let {
            try {
                // Missing response data or a missing flag counts as true, which matches the
                // default that isPinPassword uses.
                var pinPassSync = webApiManager.getKazooAccountVoicemailConfig(it.accountId).data?.pinPassSync ?: true
                preferencesManager.putBoolean(getUniqueUserKey(it.accountId, it.extension, "key_pin_pass_sync"), pinPassSync)
                return Result.Success(pinPassSync)
            } catch (e: Exception) {
                return Result.Failure(Error.IOError)
            }
        } ?: return Result.Failure(Error.LogoutError)
    }

    /**
     * The logout event is logged only after loginManager.logout returns, and it uses the password
     * category.
     */
    fun logout() {
        loginManager.logout()
        loggerManager.logCSLEventUIEvent(GA_CAT_PROFILE_PASSWORD, GA_PROFILE_ACCOUNT_LOGOUT)
    }
}
