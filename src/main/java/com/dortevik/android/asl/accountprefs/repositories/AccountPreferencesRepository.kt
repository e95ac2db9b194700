/*
 * Every public method catches its exceptions and returns a Result.Failure built by
 * ExceptionHandler, so callers get no exceptions from this class. Reads ask the remote source
 * first, and updates write the local store only after the remote call returns. Failures from call
 * forwarding and profile reads carry the locally stored value as data. Email updates and voicemail
 * reads fail with no data. The local reads used as fallbacks catch and log their own errors and
 * give null, so a broken local store does not hide the original remote error.
 */
package com.dortevik.android.asl.accountprefs.repositories

import com.dortevik.android.asl.accountprefs.apis.AccountPreferencesDataSource
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel
import com.dortevik.android.asl.users.data.UserDataSource
import com.dortevik.android.asl.utils.ASLog

/**
 * Account preferences from the web API, with the local store as cache: what the server returns
 * is stored locally, and when a request fails the stored value comes back inside the failure.
 */
class AccountPreferencesRepository(
    private val remoteDataSource: AccountPreferencesDataSource,
    private val localDataSource: AccountPreferencesDataSource,
    private val userDataSource: UserDataSource
) {

    /**
     * A null remote answer is a data error, and the stored copy is left as it was.
     */
    suspend fun getCallForwardingModel(account: AccountModel): Result<CallForwardingPreferencesModel> {
        return try {
            val model = remoteDataSource.getCallForwardingPreference(account)
                ?: return Result.Failure(Error.IncorrectDataError, getLocalCallForwarding(account))
            // The local copy is replaced only after a non-null answer, and it is replaced before
            // Success is returned, so a throwing local write turns the call into a failure.
            localDataSource.updateCallForwardingPreference(account, model)
            Result.Success(model)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e), getLocalCallForwarding(account))
        }
    }

    suspend fun updateCallForwardingModel(
        account: AccountModel,
        model: CallForwardingPreferencesModel
    ): Result<CallForwardingPreferencesModel> {
        return try {
            // If the server rejects the change, the failure carries the settings still stored
            // locally, that is, the ones before this change.
            remoteDataSource.updateCallForwardingPreference(account, model)
            // Stored only once the server took it.
            localDataSource.updateCallForwardingPreference(account, model)
            Result.Success(model)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e), getLocalCallForwarding(account))
        }
    }

    /**
     * From the user's preferences on the server; when they come back without data, from the user
     * document itself. The email is stored locally for [getProfilePreferencesLocally].
     */
    suspend fun getProfilePreferences(account: AccountModel): Result<ProfilePreferencesDomainModel> {
        return try {
            // The sources are tried in order: the preferences endpoint, then the user document,
            // then a failure carrying the stored profile. An exception from the user lookup lands
            // in the same catch.
            val model = remoteDataSource.getProfilePreferences(account)
                ?: getProfileFromUser(account)
                ?: return Result.Failure(Error.IncorrectDataError, getProfilePreferencesLocally(account))
            // Only the email is stored locally; the name and avatar are not.
            localDataSource.updateEmailPreference(account, model.email)
            Result.Success(model)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e), getProfilePreferencesLocally(account))
        }
    }

    /**
     * Errors are logged and give null, so a failure's fallback may be null.
     */
    suspend fun getProfilePreferencesLocally(account: AccountModel): ProfilePreferencesDomainModel? {
        return try {
            localDataSource.getProfilePreferences(account)
        } catch (e: Exception) {
            ASLog.e("AccountPreferencesRepository: unable to read stored profile", e)
            null
        }
    }

    /**
     * The local email changes only once the remote call has returned without an exception.
     */
    suspend fun updateEmailPreferences(account: AccountModel, newEmail: String): Result<Unit> {
        return try {
            remoteDataSource.updateEmailPreference(account, newEmail)
            localDataSource.updateEmailPreference(account, newEmail)
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * The server source may have no voicemail settings of its own (it then gives null); the
     * stored settings are used then.
     */
    suspend fun getVoicemailPreferences(account: AccountModel): Result<VoicemailAccountPreferencesModel> {
        return try {
            val model = remoteDataSource.getVoicemailPreferences(account)
                ?: localDataSource.getVoicemailPreferences(account)
            // When both sources give null the result is a data error with no data. A throwing
            // local read also ends here, through the catch.
            if (model == null) Result.Failure(Error.IncorrectDataError) else Result.Success(model)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    /**
     * Returns null on error, so a failure's fallback data may be null.
     */
    private suspend fun getLocalCallForwarding(account: AccountModel): CallForwardingPreferencesModel? {
        return try {
            localDataSource.getCallForwardingPreference(account)
        } catch (e: Exception) {
            ASLog.e("AccountPreferencesRepository: unable to read stored call forwarding", e)
            null
        }
    }

    private suspend fun getProfileFromUser(account: AccountModel): ProfilePreferencesDomainModel? {
        // Uses the account and owner ids; null data from the user source makes this step give
        // null.
        val user = userDataSource.getUser(account.accountId, account.ownerId).data ?: return null
        // A missing part becomes empty and the space stays: firstName "Ann" with no last name
        // gives "Ann ", and with neither name the result is " ".
        val fullName = (user.firstName ?: "") + " " + (user.lastName ?: "")
        // A missing email becomes "", and a profile built here never has an avatar.
        return ProfilePreferencesDomainModel(fullName, user.email ?: "", null)
    }
}
