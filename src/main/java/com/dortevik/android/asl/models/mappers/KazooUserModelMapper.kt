package com.dortevik.android.asl.models.mappers

import com.dortevik.android.asl.models.CallRecordingAvailability
import com.dortevik.android.asl.models.webapi.AccountSettingsModel
import com.dortevik.android.asl.models.webapi.KazooUserWebModel

/**
 * Derives the account's fax and call recording availability from the user document and the
 * user's mobile features. Either may be missing, which counts as nothing enabled.
 */
class KazooUserModelMapper(
    private val userModel: KazooUserWebModel?,
    private val accountSettings: AccountSettingsModel.Data?
) {

    val isFaxesEnabled: Boolean
        get() = accountSettings?.faxEnabled == true

    /**
     * Recording set on the user document records every call (PERSISTENT); otherwise the mobile
     * feature lets the user record on demand; otherwise recording is not available.
     */
    fun mapToCallRecordingStatus(): CallRecordingAvailability =
        when {
            userModel?.data?.callRecording?.isEnabled() == true -> CallRecordingAvailability.PERSISTENT
            accountSettings?.callRecordingEnabled == true -> CallRecordingAvailability.ON_DEMAND
            else -> CallRecordingAvailability.NOT_AVAILABLE
        }
}
