/*
 * Posts, replaces and removes per-box unheard voicemail notifications. Every box shares the one
 * fixed notification id, and the box id is the tag that tells them apart. showNotification either
 * cancels on a non-positive count or hands a builder lambda to NotificationsUtils, then logs the
 * text when that helper reports the notification as shown. Tapping opens Home on the box; swiping
 * it away sends the box id to NotificationDeleteReceiver. cancelAllNotifications finds every box's
 * notification by the shared id.
 */
package com.dortevik.mobile.notifications.voicemailsnotifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsConstants
import com.dortevik.mobile.notifications.NotificationsUtils
import com.dortevik.mobile.notifications.NotificationsUtils.addAppearanceStyle
import com.dortevik.mobile.ui.chat.NotificationDeleteReceiver
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.home.VIEW_VOICEMAILS_ACTION
import com.dortevik.mobile.utilities.createPendingIntentForBroadcast

/**
 * Each box's notification is posted under the box id as tag, so boxes replace only their own
 * notification.
 */
class VoicemailsNotificationsImpl : VoicemailsNotifications {

    override fun showNotification(
        context: Context,
        requestCode: Int,
        unreadVoicemailsCount: Int,
        mailboxId: String,
        mailboxName: String
    ) {
        // Negative counts are treated like zero, so no "(0)" or negative text is ever shown.
        if (unreadVoicemailsCount <= 0) {
            cancelNotification(context, mailboxId)
            return
        }
        // The box name, or "Voicemail", with the number of unheard voicemails: "Sales (3)".
        val boxTitle = mailboxName.ifEmpty { context.getString(R.string.Voicemail) }
        val text = "$boxTitle ($unreadVoicemailsCount)"
        // The lambda gets the channel id chosen for the APP_EVENT type and returns the built
        // notification; the log below runs only when this returns true.
        val shown = NotificationsUtils.showNotification(
            context,
            UNREAD_VOICEMAILS_ID,
            mailboxId,
            NotificationsConstants.Channels.NotificationType.APP_EVENT
        ) { channelId ->
            // HomeActivity's IntentProcessor opens the box named by "vm_box_id".
            val intent = Intent(context, HomeActivity::class.java).apply {
                action = VIEW_VOICEMAILS_ACTION
                putExtra("vm_box_id", mailboxId)
            }
            val contentIntent =
                NotificationsUtils.getPendingIntentForStartingActivity(context, intent, requestCode)
            // The title is always the generic "Voicemail" string; the box name appears only in the
            // text. Auto-cancel removes the notification on tap.
            NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_nav_menu_voicemail)
                .setContentTitle(context.getString(R.string.Voicemail))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setDeleteIntent(getDeleteIntent(context, mailboxId, requestCode))
                .setAutoCancel(true)
                .setNumber(unreadVoicemailsCount)
                .addAppearanceStyle()
                .build()
        }
        // The logged text is the same string shown, such as "Sales (3)".
        if (shown) {
            val loggerManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
            loggerManager.logCSLEventSystemLocalNotification(text)
        }
    }

    /**
     * Removes only the notification tagged with this box id.
     */
    override fun cancelNotification(context: Context, mailboxId: String) {
        NotificationsUtils.cancelNotification(context, UNREAD_VOICEMAILS_ID, mailboxId)
    }

    override fun cancelAllNotifications(context: Context) {
        // If the notification service is not available, nothing is cancelled.
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        // Filtering on the shared id catches each box's notification; each is cancelled by its own
        // tag through the same helper as a single cancel.
        notificationManager.activeNotifications
            .filter { it.id == UNREAD_VOICEMAILS_ID }
            .forEach { NotificationsUtils.cancelNotification(context, it.id, it.tag) }
    }

    /**
     * Swiping the notification away tells the delete receiver which box it belonged to.
     */
    private fun getDeleteIntent(context: Context, mailboxId: String, requestCode: Int): PendingIntent {
        val intent = Intent(context, NotificationDeleteReceiver::class.java).apply {
            action = NotificationDeleteReceiver.ACTION_VM_NOTIFICATION_DELETED
            putExtra(NotificationDeleteReceiver.EXTRA_VM_BOX_ID, mailboxId)
        }
        // FLAG_UPDATE_CURRENT makes a matching PendingIntent that already exists carry this box id
        // in its extras.
        return createPendingIntentForBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private companion object {
        /**
         * cancelAllNotifications treats every active notification with this id as a voicemail box,
         * so other notifications must not reuse it.
         */
        const val UNREAD_VOICEMAILS_ID = 1020
    }
}
