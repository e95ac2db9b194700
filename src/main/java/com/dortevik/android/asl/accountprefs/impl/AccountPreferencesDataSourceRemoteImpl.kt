/*
 * Reads and writes account preferences through a Retrofit web API that is built once per instance
 * from ApiServiceDI's base URL and interceptors. The call forwarding and profile reads both fetch
 * the same preferences resource, keyed by account id and owner id. They then map its data payload
 * into domain models with the extension functions at the bottom. Updates wrap domain values into
 * request objects and send them without inspecting the response.
 */
package com.dortevik.android.asl.accountprefs.impl

import com.dortevik.android.asl.accountprefs.apis.AccountPreferencesDataSource
import com.dortevik.android.asl.accountprefs.impl.webapi.EnterpriseAccountPreferencesAPI
import com.dortevik.android.asl.accountprefs.impl.webapi.EnterpriseAccountPrefsModel
import com.dortevik.android.asl.accountprefs.impl.webapi.EnterpriseCallForwardingModel
import com.dortevik.android.asl.accountprefs.impl.webapi.EnterpriseUpdateCallForwardingPrefsRequest
import com.dortevik.android.asl.accountprefs.impl.webapi.EnterpriseUpdateEmailPrefsRequest
import com.dortevik.android.asl.accountprefs.impl.webapi.fullName
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel

class AccountPreferencesDataSourceRemoteImpl : AccountPreferencesDataSource {

    private val di = ApiServiceDI()

    /**
     * Kotlin runs property initializers in declaration order, so di must stay above this line. The
     * interceptor list is spread into the vararg parameter.
     */
    private val apiService = WebAPIHelper.instance.getRetrofit(
        di.webUrl,
        *di.interceptors.toTypedArray()
    )
        .create(EnterpriseAccountPreferencesAPI::class.java)

    override suspend fun getCallForwardingPreference(
        account: AccountModel
    ): CallForwardingPreferencesModel? {
        val response =
            apiService.getAccountPreferences(
                account.accountId,
                account.ownerId
            )
        // A null data payload yields null rather than an empty model.
        return response.data.toCallForwardingPreferencesModel(account)
    }

    override suspend fun updateCallForwardingPreference(
        account: AccountModel,
        callForwardingPreferencesModel: CallForwardingPreferencesModel
    ) {
        // The domain model is first wrapped in EnterpriseCallForwardingModel and then converted
        // into the request body.
        apiService.updateCallForwardingPreferences(
            account.accountId,
            account.ownerId,
            EnterpriseUpdateCallForwardingPrefsRequest.from(
                EnterpriseCallForwardingModel(callForwardingPreferencesModel)
            )
        )
    }

    override suspend fun getProfilePreferences(account: AccountModel): ProfilePreferencesDomainModel? {
        val response =
            apiService.getAccountPreferences(
                account.accountId,
                account.ownerId
            )

        return response.data.toProfilePreferencesDomainModel()
    }

    /**
     * newEmail may be null and is handed unchanged to the request factory.
     */
    override suspend fun updateEmailPreference(account: AccountModel, newEmail: String?) {
        apiService.updateEmailPreferences(
            account.accountId,
            account.ownerId,
            EnterpriseUpdateEmailPrefsRequest.from(newEmail)
        )
    }

    override suspend fun getVoicemailPreferences(account: AccountModel): VoicemailAccountPreferencesModel? {
        return null
    }
}

fun EnterpriseAccountPrefsModel?.toProfilePreferencesDomainModel(): ProfilePreferencesDomainModel? {
    if (this == null) return null
    // A missing email maps to an empty string, and the third constructor argument is always null.
    return ProfilePreferencesDomainModel(this.fullName, this.email ?: "", null)
}

fun EnterpriseAccountPrefsModel?.toCallForwardingPreferencesModel(account: AccountModel): CallForwardingPreferencesModel? {
    if (this == null) return null
    val callForwardingPreferencesModel = CallForwardingPreferencesModel()

    // Without a call forwarding section, ringExternalNumber, externalNumber and extendedPrompt
    // keep the defaults of a fresh CallForwardingPreferencesModel.
    this.callForwardingModel?.let {
        callForwardingPreferencesModel.ringExternalNumber = it.enabled
        callForwardingPreferencesModel.externalNumber = it.forwardingNumber
        callForwardingPreferencesModel.extendedPrompt = it.requireKeypress
    }

    // number comes from the payload's userName, while accountID and extension come from the local
    // account, so these three are set even when forwarding data is absent.
    callForwardingPreferencesModel.number = this.userName
    callForwardingPreferencesModel.accountID = account.login
    callForwardingPreferencesModel.extension = account.extension

    return callForwardingPreferencesModel
}
