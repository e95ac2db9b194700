/*
 * Gives the account preferences screens one entry point that reads the current account from the
 * account manager and passes it to the repository. When no account is signed in, each suspend call
 * that returns a Result gives Result.Failure(Error.LogoutError) without touching the repository,
 * while the local profile read returns null instead. A voicemail read can also post an event on
 * the service manager's event bus, so listeners learn its outcome.
 */
package com.dortevik.android.asl.accountprefs.interactors

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.accountprefs.impl.AccountPreferencesDataSourceLocalImpl
import com.dortevik.android.asl.accountprefs.impl.AccountPreferencesDataSourceRemoteImpl
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.accountprefs.repositories.AccountPreferencesRepository
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.AccPrefsVoicemailEvent
import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel
import com.dortevik.android.asl.users.data.UserDataSource

class AccountPreferencesInteractor(private val repository: AccountPreferencesRepository) {

    /**
     * Fetched once at construction; the account manager below is resolved through it.
     */
    private val serviceManager: ServiceManager = ServiceManager.getInstance()

    /**
     * Looked up again on every access, so each call sees the manager's current account; the cast
     * throws if the registered manager is missing or not an IAccountManager.
     */
    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    suspend fun getCallForwardingPreferences(): Result<CallForwardingPreferencesModel> {
        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return repository.getCallForwardingModel(account)
    }

    suspend fun updateCallForwardingPreferences(
        callForwardingPreferencesModel: CallForwardingPreferencesModel
    ): Result<CallForwardingPreferencesModel> {
        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return repository.updateCallForwardingModel(
            account,
            callForwardingPreferencesModel
        )
    }

    /**
     * Builds an unsaved default model from the current account, using its login both as account id
     * and as number.
     */
    fun createCallForwardingPreferences(): CallForwardingPreferencesModel {
        val account = accountManager.currentAccount
        return CallForwardingPreferencesModel().apply {
            // Throws NullPointerException when there is no account or its login is null, so call
            // this only while signed in; after this line account is known to be non-null.
            accountID = account?.login!!
            extension = account.extension
            number = account.login
        }
    }

    fun getAccountNumber(): String? {
        return accountManager.currentAccount?.login
    }

    suspend fun getProfilePreferences(): Result<ProfilePreferencesDomainModel> {
        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return repository.getProfilePreferences(account)
    }

    suspend fun getProfilePreferencesLocally(): ProfilePreferencesDomainModel? {
        val account = accountManager.currentAccount ?: return null
        return repository.getProfilePreferencesLocally(account)
    }

    /**
     * With silent left at its default of true, no event is posted; passing false posts an
     * AccPrefsVoicemailEvent for success and failure alike.
     */
    suspend fun getVoicemailPreferences(
        silent: Boolean = true
    ): Result<VoicemailAccountPreferencesModel> {
        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        val result = repository.getVoicemailPreferences(account)
        if (!silent) {
            val jobResult = JobResult<VoicemailAccountPreferencesModel>()
            val event = when (result) {
                is Result.Success -> {
                    // The also block changes the repository's own data object, so the returned
                    // Result carries the stamped login too; a null data gives an event with no
                    // model.
                    jobResult.success = true
                    AccPrefsVoicemailEvent(
                        result.data?.also {
                            // The event carries the current account's login as the account id
                            it.accountID = account.login
                        },
                        jobResult
                    )
                }
                is Result.Failure -> {
                    // The event gets no model and an unsuccessful job result; the error itself
                    // reaches only the caller through the returned Result.
                    jobResult.success = false
                    AccPrefsVoicemailEvent(null, jobResult)
                }
            }
            serviceManager.eventBus.post(event)
        }
        return result
    }

    suspend fun updateEmailPreferences(
        newEmail: String
    ): Result<Unit> {
        val account = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return repository.updateEmailPreferences(account, newEmail)
    }

    companion object {

        /**
         * Builds a new interactor with new remote, local and user data sources on every call, so
         * instances share no repository.
         */
        fun getInstance(): AccountPreferencesInteractor {
            return AccountPreferencesInteractor(
                AccountPreferencesRepository(
                    AccountPreferencesDataSourceRemoteImpl(),
                    AccountPreferencesDataSourceLocalImpl(),
                    UserDataSource()
                )
            )
        }
    }
}
