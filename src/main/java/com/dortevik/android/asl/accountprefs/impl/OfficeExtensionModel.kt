/*
 * Describes an office extension's preference payload as four nullable sections that Gson fills
 * from JSON.
 */
package com.dortevik.android.asl.accountprefs.impl

import com.google.gson.annotations.SerializedName
import com.dortevik.android.asl.models.webapi.AdvancedModel
import com.dortevik.android.asl.models.webapi.BasicModel
import com.dortevik.android.asl.models.webapi.CallForwardPreferencesModel
import com.dortevik.android.asl.models.webapi.VoicemailPreferencesModel

/**
 * Every field defaults to null, so a section missing from the JSON stays null; callForward is read
 * from the call_forward key.
 */
data class OfficeExtensionModel(
    var basic: BasicModel? = null,
    var voicemail: VoicemailPreferencesModel? = null,
    @SerializedName("call_forward") var callForward: CallForwardPreferencesModel? = null,
    var advanced: AdvancedModel? = null
)
