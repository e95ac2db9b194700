package com.dortevik.android.asl.managers.interfaces

/**
 * Tells the app to update the missed-call and voicemail notifications.
 */
interface IUserNotificationManager {
    fun updateMissedCallsNotification(contactName: String?, count: Int)
    fun updateVoicemailCounterNotification(vmBoxName: String, vmBoxId: String, count: Int, isNotificationIntentNeeded: Boolean)
}
