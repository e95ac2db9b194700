package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Refreshes the voicemail boxes when a push says voicemails changed. The voicemails manager then
 * reports the new boxes, whose observers update the counters and notifications.
 */
class VoicemailsNotificationHelper {

    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val voicemailsManager: VoicemailsManager
        get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    /**
     * A voicemail waiting indication arrived for the local number: the boxes are loaded again so
     * their counters and notifications show the new voicemail.
     */
    fun updateVoicemailCountersAndNotification(localNumber: String?) {
        ASLog.d("$LOG_TAG voicemail waiting for $localNumber")
        requestBoxes()
    }

    /**
     * Loads the current user's voicemail boxes in the background. Without a complete account
     * nothing is loaded.
     */
    fun requestBoxes() {
        val accountProperties = accountManager.getCurrentAccount().getAccountProperties()
        if (accountProperties == null) {
            ASLog.w("$LOG_TAG no account, boxes are not loaded")
            return
        }
        coroutineScope.launch {
            voicemailsManager.loadBoxes(
                accountProperties.login,
                accountProperties.extension,
                accountProperties.accountId,
                accountProperties.ownerId
            )
        }
    }

    private companion object {
        const val LOG_TAG = "VoicemailsNotificationHelper:"
    }
}
