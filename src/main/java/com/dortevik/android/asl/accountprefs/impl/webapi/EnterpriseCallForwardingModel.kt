/*
 * Holds call forwarding settings mapped by Gson, with JSON keys number and require_keypress, and
 * can be built from the domain preferences model.
 */
package com.dortevik.android.asl.accountprefs.impl.webapi

import com.google.gson.annotations.SerializedName
import com.dortevik.android.asl.accountprefs.models.CallForwardingPreferencesModel

data class EnterpriseCallForwardingModel(
    val enabled: Boolean,
    @SerializedName("number")
    val forwardingNumber: String = "",
    @SerializedName("require_keypress")
    val requireKeypress: Boolean
) {
    /**
     * Takes the domain model's ring-external flag, external number and extended prompt flag; a
     * null external number becomes empty text.
     */
    constructor(callForwardingPreferencesModel: CallForwardingPreferencesModel):
            this(
                enabled = callForwardingPreferencesModel.isRingExternalNumber,
                forwardingNumber = callForwardingPreferencesModel.externalNumber ?: "",
                requireKeypress = callForwardingPreferencesModel.isExtendedPrompt
            )
}
