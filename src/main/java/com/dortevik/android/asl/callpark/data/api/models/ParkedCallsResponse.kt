/*
 * Gson model of the parked calls answer: slots keyed by slot number as a string, each describing
 * the call parked there.
 */
package com.dortevik.android.asl.callpark.data.api.models

import com.google.gson.annotations.SerializedName

/**
 * `{"data":{"slots":{"<slot number>":{"attended","call_id","cid_name","slot_call_id","parked_number"}}}}`.
 */
data class ParkedCallsResponse(
    @SerializedName("data")
    val data: Data?
) {
    data class Data(
        @SerializedName("slots")
        val slots: Map<String, Slot?>?
    )

    /**
     * Every field is nullable because Gson leaves absent keys null whatever the Kotlin type says.
     */
    data class Slot(
        @SerializedName("attended")
        val attended: Boolean?,
        @SerializedName("call_id")
        val callId: String?,
        @SerializedName("cid_name")
        val callerIdName: String?,
        @SerializedName("cid_number")
        val callerIdNumber: String?,
        @SerializedName("slot_call_id")
        val slotCallId: String?,
        @SerializedName("parked_number")
        val parkedNumber: String?
    )
}
