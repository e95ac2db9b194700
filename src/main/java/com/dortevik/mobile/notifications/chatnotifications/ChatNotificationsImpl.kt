/*
 * Posts, tracks and removes chat notifications as one group: a summary notification plus one child
 * per chat channel, each child showing a single message in a messaging style and opening
 * HomeActivity with a chat action. showNotification posts the summary first and then the child. It
 * records the child with the storage interactor only when NotificationsUtils reports it was
 * created. cancelNotification removes a child, updates the interactor, and drops the summary once
 * the interactor reports nothing shown. The interactor's record therefore decides how long the
 * summary lives. Dismissing a child sends a broadcast with its channel id to
 * NotificationDeleteReceiver.
 */
package com.dortevik.mobile.notifications.chatnotifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat

import com.dortevik.android.asl.chat.repository.ChatNotificationStorageInteractor
import com.dortevik.android.asl.events.ChatChannelNotificationInfo
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsConstants
import com.dortevik.mobile.notifications.NotificationsUtils
import com.dortevik.mobile.ui.chat.ChatThreadActivity
import com.dortevik.mobile.ui.chat.NotificationDeleteReceiver
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.utilities.createPendingIntentForBroadcast

/**
 * The injected interactor is the only state this class keeps between calls.
 */
class ChatNotificationsImpl(private val notificationsStorageInteractor: ChatNotificationStorageInteractor) : ChatNotifications {

    override fun showNotification(context: Context, chatChannelInfo: ChatChannelNotificationInfo, requestCode: Int) {
        //show bundled notification even if single notification wasn't shown
        NotificationsUtils.showNotification(context,
                221,
                NotificationsConstants.Channels.NotificationType.CHAT
        ) { notificationChannelId -> createBundledNotification(context, notificationChannelId) }

        // The same number 222 goes with every child, paired with the chat channel id, and
        // cancelNotification passes that same pair.
        val created = NotificationsUtils.showNotification(context,
                222,
                chatChannelInfo.id,
                NotificationsConstants.Channels.NotificationType.CHAT
        ) { notificationChannelId -> createSingleNotification(context, notificationChannelId, chatChannelInfo, requestCode) }

        // A child that was not created is never recorded, so it cannot keep the summary alive in a
        // later cancelNotification.
        if (created) {
            notificationsStorageInteractor.onNotificationShown(chatChannelInfo.id)
        }
    }

    override fun cancelNotification(context: Context, chatChannelId: String) {
        NotificationsUtils.cancelNotification(context,
                222,
                chatChannelId
        )
        // The record must be removed before the presence check below, or the channel just
        // cancelled would still count and the summary would stay.
        notificationsStorageInteractor.onNotificationRemoved(chatChannelId)

        if (!notificationsStorageInteractor.isShownNotificationPresent()) {
            removeBundledNotification(context)
        }
    }

    override fun cancelAllNotifications(context: Context) {
        // Only the summary number is cancelled here, and then every record in the interactor is
        // cleared.
        removeBundledNotification(context)
        notificationsStorageInteractor.onAllNotificationsRemoved()
    }

    private fun removeBundledNotification(context: Context) {
        NotificationsUtils.cancelNotification(context, 221)
    }

    /**
     * The summary reuses 221 as its pending intent request code and carries no chat extras, so
     * tapping it opens HomeActivity with only the chat action.
     */
    private fun createBundledNotification(context: Context, channelId: String): Notification {
        val intent = Intent(context, HomeActivity::class.java).apply {
            action = "com.voxter.mobile.VIEW_CHAT"
        }

        val pendingIntent = NotificationsUtils.getPendingIntentForStartingActivity(context, intent, 221)

        return getNotificationBuilder(context, channelId, pendingIntent)
                .setGroup(CHAT_GROUP)
                .setGroupSummary(true)
                .build()
    }

    private fun createSingleNotification(context: Context,
                                         notificationChannelId: String,
                                         chatChannelInfo: ChatChannelNotificationInfo,
                                         requestCode: Int): Notification {
        val channelName = context.getString(R.string.NotificationChatTitle, chatChannelInfo.channelName)
        // Direct channels get no sender prefix, while other channels get fromName prefixed to the
        // text through getMessageText.
        val fromName: String? = if (chatChannelInfo.isDirectChannel) null else chatChannelInfo.fromName

        val person = Person.Builder()
                .setName(channelName)
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_contact_unknown))
                .build()

        // The channel person is both the style's user and the sender, and the timestamp is fixed
        // at 0, so each child shows exactly one message.
        val messagingStyle = NotificationCompat.MessagingStyle(person)
                .addMessage(getMessageText(context, fromName, chatChannelInfo.text), 0, person)

        val intent = Intent(context, HomeActivity::class.java).apply {
            action = "com.voxter.mobile.VIEW_CHAT"
            putExtras(ChatThreadActivity.createChatThreadBundle(chatChannelInfo.id, chatChannelInfo.channelName, chatChannelInfo.isDirectChannel, null))
        }

        // Intents differing only in extras count as the same PendingIntent, so requestCode is what
        // keeps one channel's tap target apart from another's.
        val pendingIntent = NotificationsUtils.getPendingIntentForStartingActivity(context, intent, requestCode)

        return getNotificationBuilder(context, notificationChannelId, pendingIntent, channelName)
                .setStyle(messagingStyle)
                .setGroup(CHAT_GROUP)
                .setDeleteIntent(getDeleteIntent(context, chatChannelInfo.id, requestCode))
                .build()
    }

    /**
     * With FLAG_UPDATE_CURRENT, a second channel given the same requestCode reuses this
     * PendingIntent and replaces its channel id extra with the newer one.
     */
    private fun getDeleteIntent(context: Context, channelId: String, requestCode: Int): PendingIntent {
        val intent = Intent(context, NotificationDeleteReceiver::class.java).apply {
            action = "com.voxter.mobile.CHAT_NOTIFICATION_DELETED"
            putExtra("notification_chat_channel_id", channelId)
        }
        return createPendingIntentForBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * For example, subTitle "Ann" with text "hi" returns the formatted resource string built from
     * both, while a null or empty subTitle returns "hi" unchanged.
     */
    private fun getMessageText(context: Context, subTitle: String?, text: String): String {
        var messageText = text
        if (subTitle != null && subTitle.isNotEmpty()) {
            messageText = context.getString(R.string.messaging_thread_name_with_prefix, subTitle, text)
        }
        return messageText
    }

    /**
     * Children use this overload to add a large icon, a title and the shared appearance style. The
     * summary uses only the plain builder below.
     */
    private fun getNotificationBuilder(context: Context,
                                       notificationChannelId: String,
                                       pendingIntent: PendingIntent,
                                       contentTitle: String): NotificationCompat.Builder {
        val builder = getNotificationBuilder(context, notificationChannelId, pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_contact_unknown))
                .setContentTitle(contentTitle)
        return NotificationsUtils.addAppearanceStyle(builder)
    }

    private fun getNotificationBuilder(context: Context,
                                       notificationChannelId: String,
                                       pendingIntent: PendingIntent): NotificationCompat.Builder =
            NotificationCompat.Builder(context, notificationChannelId)
                    .setSmallIcon(R.drawable.ic_markunread_white_24dp)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

    companion object {
        // The summary and every child share this key, and the summary flag on the bundled
        // notification lets the system group them.
        private const val CHAT_GROUP = "com.voxter.mobile.CHAT_GROUP"
    }
}
