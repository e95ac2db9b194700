package com.dortevik.android.asl.account.impl

import com.google.gson.annotations.SerializedName

/**
 * Body of the password change: `{"data":{"password":"<new password>"}}`.
 */
class PasswordChangeModel(
    @SerializedName("data")
    val data: Data
) {
    class Data(
        @SerializedName("password")
        val password: String
    )
}
