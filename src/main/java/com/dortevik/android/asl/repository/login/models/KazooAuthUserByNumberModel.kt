package com.dortevik.android.asl.repository.login.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the user authentication request for login by phone number:
 * `{"data":{"credentials":"<md5 of extension:password>","phone_number":"<E.164 number>"}}`.
 */
class KazooAuthUserByNumberModel {
    @SerializedName("data")
    val data: Data = Data()

    class Data {
        @SerializedName("credentials")
        var credentials: String? = null

        @SerializedName("phone_number")
        var phoneNumber: String? = null
    }
}
