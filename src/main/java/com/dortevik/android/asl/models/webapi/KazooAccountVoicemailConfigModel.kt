/*
 * Account voicemail config wrapper whose data body carries pin_pass_sync, which defaults to true.
 */
package com.dortevik.android.asl.models.webapi

import com.google.gson.annotations.SerializedName

data class KazooAccountVoicemailConfigModel(
    @SerializedName(value = "data")
    var data: Data? = null) {
        data class Data(
            @SerializedName(value = "pin_pass_sync")
            var pinPassSync: Boolean = true
        )
    }
