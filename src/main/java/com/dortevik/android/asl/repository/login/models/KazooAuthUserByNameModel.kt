package com.dortevik.android.asl.repository.login.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the user authentication request for login by name:
 * `{"data":{"credentials":"<md5 of extension:password>","account_name":"<account name>"}}`.
 * The account name entered in the login field travels in [Data.phoneNumber].
 */
class KazooAuthUserByNameModel {
    @SerializedName("data")
    val data: Data = Data()

    class Data {
        @SerializedName("credentials")
        var credentials: String? = null

        @SerializedName("account_name")
        var phoneNumber: String? = null
    }
}
