package com.dortevik.android.asl.managers

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.account.getAccountProperties
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.voicemails.domain.manager.VoicemailsManager
import com.dortevik.android.asl.voicemails.domain.models.VmBoxesDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IUserNotificationManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Refreshes the voicemail boxes when a push says voicemails changed. The voicemails manager then
 * reports the new boxes, whose observers update the counters; a voicemail waiting indication also
 * posts the unheard-voicemails notification of each box that has some.
 */
class VoicemailsNotificationHelper {

    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val voicemailsManager: VoicemailsManager
        get() = ServiceManager.getInstance().getManagerV2("voicemails_manager") as VoicemailsManager

    private val accountManager: IAccountManager
        get() = ServiceManager.getInstance().getManager("account") as IAccountManager

    private val userNotificationManager: IUserNotificationManager
        get() = ServiceManager.getInstance().getManager("user_notification") as IUserNotificationManager

    /**
     * A voicemail waiting indication arrived for the local number: the boxes are loaded again so
     * their counters and notifications show the new voicemail.
     */
    fun updateVoicemailCountersAndNotification(localNumber: String?) {
        ASLog.d("$LOG_TAG voicemail waiting for $localNumber")
        requestBoxes { boxes ->
            boxes.filter { it.new > 0 }.forEach {
                userNotificationManager.updateVoicemailCounterNotification(it.boxName, it.id, it.new, true)
            }
        }
    }

    /**
     * Loads the current user's voicemail boxes in the background. Without a complete account
     * nothing is loaded.
     */
    fun requestBoxes(onLoaded: (List<VmBoxesDomainModel>) -> Unit = {}) {
        val accountProperties = accountManager.getCurrentAccount().getAccountProperties()
        if (accountProperties == null) {
            ASLog.w("$LOG_TAG no account, boxes are not loaded")
            return
        }
        coroutineScope.launch {
            val result = voicemailsManager.loadBoxes(
                accountProperties.login,
                accountProperties.extension,
                accountProperties.accountId,
                accountProperties.ownerId
            )
            if (result is Result.Success) {
                onLoaded(result.data.orEmpty())
            }
        }
    }

    private companion object {
        const val LOG_TAG = "VoicemailsNotificationHelper:"
    }
}
