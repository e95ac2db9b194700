package com.dortevik.android.asl.callflows.v2.data.api.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * One whole callflow document, `{"data":{"id","name","numbers","owner_id","flow":{...}}}`. The
 * document is kept as JSON so that saving sends back every field, including the ones the app
 * does not edit.
 */
data class CallFlowDetailsResponse(
    @SerializedName("data")
    val data: JsonObject?
)
