package com.dortevik.android.asl.accountprefs.impl.webapi

import com.google.gson.annotations.SerializedName

/**
 * The user document fields that the profile and call forwarding preferences read and write.
 * Every field is optional: update requests fill only the one they change and Gson leaves the
 * null ones out.
 */
class EnterpriseAccountPrefsModel {
    @SerializedName("first_name")
    var firstName: String? = null

    @SerializedName("last_name")
    var lastName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("username")
    var userName: String? = null

    @SerializedName("call_forward")
    var callForwardingModel: EnterpriseCallForwardingModel? = null
}
