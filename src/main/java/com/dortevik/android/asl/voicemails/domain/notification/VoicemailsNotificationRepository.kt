package com.dortevik.android.asl.voicemails.domain.notification

/**
 * Remembers which voicemail boxes have an unread-voicemails notification on screen.
 */
interface VoicemailsNotificationRepository {
    fun storeNotification(vmBoxId: String)
    fun removeStoredNotification(vmBoxId: String)
    fun removeAll()
    fun isShownNotificationPresent(): Boolean
}
