/*
 * Serves account preferences from models held by the model_storage manager. Records are looked up
 * by the account's login, and profile records also by its extension. Reads take the first matching
 * record. The call-forwarding read returns null when nothing matches, while the profile and
 * voicemail reads fall back to a default model. Writes hand a model to storage: call forwarding
 * stores the given model as is, while the email update builds a new BasicModel keyed by login and
 * extension. Every method fetches the storage manager again from the ServiceManager singleton.
 */
package com.dortevik.android.asl.accountprefs.impl

import com.dortevik.android.asl.accountprefs.apis.AccountPreferencesDataSource
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel
import com.dortevik.android.asl.models.webapi.BasicModel
import com.dortevik.android.asl.models.webapi.getFullName

class AccountPreferencesDataSourceLocalImpl : AccountPreferencesDataSource {

    override suspend fun getCallForwardingPreference(account: AccountModel): CallForwardingPreferencesModel? {
        val storage = ServiceManager.getInstance()
            .getManager("model_storage") as ModelStorageManager
        // The filter uses the login alone, so when several records match, only the first one
        // returned is used.
        val predicate = mapOf(Pair("account_number", account.login))
        val models =
            storage.getCollectionFiltered(CallForwardingPreferencesModel(), predicate)
        // The nullable cast lets a null first element pass through as null rather than throw.
        var model =
            if (models.isEmpty()) null
            else models[0] as CallForwardingPreferencesModel?
        return model
    }

    override suspend fun updateCallForwardingPreference(
        account: AccountModel,
        callForwardingPreferencesModel: CallForwardingPreferencesModel
    ) {
        val storage = ServiceManager.getInstance()
            .getManager("model_storage") as ModelStorageManager
        storage.storeData(callForwardingPreferencesModel)
    }

    override suspend fun getProfilePreferences(account: AccountModel): ProfilePreferencesDomainModel {
        val storage = ServiceManager.getInstance()
            .getManager("model_storage") as ModelStorageManager
        val predicate = mapOf(
            Pair("account_number", account.login),
            Pair("account_extension", account.extension)
        )
        val list = storage.getCollectionFiltered(BasicModel(), predicate)
        // With no match, a blank BasicModel is used, so the email falls back to an empty string.
        // This source always leaves the avatar null.
        val profileModel = if (list.size > 0) list[0] as BasicModel else BasicModel()
        return ProfilePreferencesDomainModel(
            fullNameValue = profileModel.getFullName(),
            emailValue = profileModel.email ?: "",
            avatar = null
        )
    }

    override suspend fun updateEmailPreference(account: AccountModel, newEmail: String?) {
        val accountId = account.login
        val extension = account.extension
        // Only the email, account ID and extension are set on the new model, and every other field
        // keeps its BasicModel default.
        val basicModel = BasicModel()
        basicModel.email = newEmail
        basicModel.accountID = accountId
        basicModel.extension = extension
        val storage = ServiceManager.getInstance()
            .getManager("model_storage") as ModelStorageManager
        storage.storeData(basicModel)
    }

    override suspend fun getVoicemailPreferences(account: AccountModel): VoicemailAccountPreferencesModel {
        val storage = ServiceManager.getInstance()
            .getManager("model_storage") as ModelStorageManager
        val predicate = mapOf(Pair("account_number", account.login))
        val list =
            storage.getCollectionFiltered(VoicemailAccountPreferencesModel(), predicate)
        // When no record is stored, a default-constructed model is returned instead of null,
        // although the interface allows null.
        val voicemailPreferencesModel =
            if (list.size > 0) list[0] as VoicemailAccountPreferencesModel
            else VoicemailAccountPreferencesModel()
        return voicemailPreferencesModel
    }
}
