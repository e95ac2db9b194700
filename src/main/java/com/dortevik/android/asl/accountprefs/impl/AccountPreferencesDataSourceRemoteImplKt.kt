@file:JvmName("AccountPreferencesDataSourceRemoteImplKt")

package com.dortevik.android.asl.accountprefs.impl

import com.dortevik.android.asl.accountprefs.impl.webapi.EnterpriseAccountPrefsModel
import com.dortevik.android.asl.accountprefs.impl.webapi.fullName
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel
import com.dortevik.android.asl.accountprefs.models.ProfilePreferencesDomainModel
import com.dortevik.android.asl.models.AccountModel

/**
 * A null receiver gives null. A missing email becomes an empty string, and the third field is
 * always null.
 */
fun EnterpriseAccountPrefsModel?.toProfilePreferencesDomainModel(): ProfilePreferencesDomainModel? {
    if (this == null) return null
    return ProfilePreferencesDomainModel(this.fullName, this.email ?: "", null)
}

fun EnterpriseAccountPrefsModel?.toCallForwardingPreferencesModel(account: AccountModel): CallForwardingPreferencesModel? {
    if (this == null) return null
    val callForwardingPreferencesModel = CallForwardingPreferencesModel()

    // Without a forwarding block, the forwarding fields keep their CallForwardingPreferencesModel
    // defaults.
    this.callForwardingModel?.let {
        callForwardingPreferencesModel.ringExternalNumber = it.enabled
        callForwardingPreferencesModel.externalNumber = it.forwardingNumber
        callForwardingPreferencesModel.extendedPrompt = it.requireKeypress
    }

    // The number comes from the response, but accountID and extension come from the local account.
    callForwardingPreferencesModel.number = this.userName
    callForwardingPreferencesModel.accountID = account.login
    callForwardingPreferencesModel.extension = account.extension

    return callForwardingPreferencesModel
}
