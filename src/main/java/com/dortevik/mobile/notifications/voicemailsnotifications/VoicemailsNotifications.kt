package com.dortevik.mobile.notifications.voicemailsnotifications

import android.content.Context

/**
 * One notification per voicemail box, telling how many of its voicemails are unheard.
 */
interface VoicemailsNotifications {

    /**
     * A count of zero removes the box's notification instead.
     */
    fun showNotification(
        context: Context,
        requestCode: Int,
        unreadVoicemailsCount: Int,
        mailboxId: String,
        mailboxName: String
    )

    fun cancelNotification(context: Context, mailboxId: String)

    fun cancelAllNotifications(context: Context)
}
