package com.dortevik.android.asl.accountprefs.apis

import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel

interface AccountPreferencesDataSource {
    /**
     * A source may give null where it has no model: the remote source gives null profile data when
     * the server sends none, and never supplies voicemail preferences.
     */
    suspend fun getCallForwardingPreference(account: AccountModel): CallForwardingPreferencesModel?
    suspend fun updateCallForwardingPreference(
        account: AccountModel,
        callForwardingPreferencesModel: CallForwardingPreferencesModel
    )

    suspend fun getProfilePreferences(account: AccountModel): ProfilePreferencesDomainModel?
    suspend fun updateEmailPreference(account: AccountModel, newEmail: String?)

    suspend fun getVoicemailPreferences(account: AccountModel): VoicemailAccountPreferencesModel?
}
