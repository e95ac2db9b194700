/*
 * Posts, updates and cancels Android notifications for messaging: one conversation notification
 * per thread, one group summary per messaging box, and two standalone alerts about messaging
 * limits and changed numbers. showNotification drives the main path. It posts the summary under id
 * 445 keyed by the box id, then builds the thread notification through createSingleNotification.
 * That method assembles a MessagingStyle, a tap intent into HomeActivity and a delete broadcast,
 * using the two getNotificationBuilder overloads. Each thread notification uses the box id as its
 * group, which ties it to that box's summary, and cancelling must reuse the same id and string
 * pairs that showing used.
 */
package com.dortevik.mobile.notifications.messagingnotifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Pair
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.graphics.drawable.IconCompat
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager
import com.dortevik.android.asl.models.ContactModel
import com.dortevik.android.asl.models.NotificationIdentifier
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.android.messaging.Message
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsConstants
import com.dortevik.mobile.notifications.NotificationsUtils
import com.dortevik.mobile.ui.home.HomeActivity
import com.dortevik.mobile.ui.messaging.MessagingContactData
import com.dortevik.mobile.ui.messaging.MessagingHelper
import com.dortevik.mobile.ui.messaging.NotificationDeleteReceiver
import com.dortevik.mobile.utilities.createPendingIntentForBroadcast
import org.parceler.Parcels
import java.util.Locale

/**
 * Holds no state; every method works only from its arguments, resources and the managers fetched
 * from ServiceManager.
 */
class MessagingNotificationsImpl : MessagingNotifications {

    /**
     * The summary is posted before the thread notification on every call, so the group summary is
     * already present when the child that joins its group is posted.
     */
    override fun showNotification(
        context: Context,
        contactData: MessagingContactData,
        messages: List<Message>,
        requestCode: Int,
        messagingNotificationType: IMessagingManager.MessagingNotificationType,
        boxId: String
    ) {
        // Group summary notification for the messaging box
        NotificationsUtils.showNotification(
            context,
            445,
            boxId,
            NotificationsConstants.Channels.NotificationType.MESSAGES
        ) { channelId ->
            createBundledNotification(context, channelId, boxId)
        }

        // messages must not be empty. The first message supplies the thread used in the key and,
        // later, the thread id for the delete intent, and an empty list throws
        // IndexOutOfBoundsException here.
        val threadId = messages[0].threadId
        // The id comes from the message type, and the string key is the box id followed by the
        // thread. One box can therefore show a separate notification per thread and per type at
        // the same time.
        if (NotificationsUtils.showNotification(context,
                getNotificationId(messagingNotificationType),
                boxId + threadId,
                NotificationsConstants.Channels.NotificationType.MESSAGES,
            ) { channelId ->
                createSingleNotification(
                    context,
                    channelId,
                    contactData,
                    messages,
                    requestCode,
                    messagingNotificationType,
                    boxId
                )
            }) {
            // Logging happens only when showNotification returns true. The count is the number of
            // remote numbers in the thread, for example 3 for a three-party group.
            logMsgNotification(
                messagingNotificationType,
                threadId.remoteNumbers.size
            )
        }
    }

    /**
     * Removes thread notifications by recomputing each one's id from its type and its key as box
     * id plus thread identifier. A null or empty list does nothing.
     */
    override fun cancelNotifications(
        context: Context,
        notifications: List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>?
    ) {
        if (!notifications.isNullOrEmpty()) {
            for (notification in notifications) {
                val identifier = notification.first.threadIdentifier
                val boxId = notification.first.messagingBoxId
                val type = notification.second
                NotificationsUtils.cancelNotification(
                    context,
                    getNotificationId(type), boxId + identifier
                )
            }
        }
    }

    /**
     * Cancels only the group summary (id 445) of each listed box; this method cancels no thread
     * notifications. Duplicate boxes in the list just repeat the same cancel.
     */
    override fun cancelAllNotifications(
        context: Context,
        notifications: List<Pair<NotificationIdentifier, IMessagingManager.MessagingNotificationType>>?
    ) {
        if (!notifications.isNullOrEmpty()) {
            for (notification in notifications) {
                NotificationsUtils.cancelNotification(
                    context,
                    445, notification.first.messagingBoxId
                )
            }
        }
    }

    /**
     * notificationId serves as both the notification id and the PendingIntent request code.
     * BigTextStyle lets a long message expand beyond the single collapsed line.
     */
    override fun showMessagingLimitNotification(context: Context, message: String, notificationId: Int) {
        NotificationsUtils.showNotification(context, notificationId, NotificationsConstants.Channels.NotificationType.APP_EVENT) { channelId ->
            val intent = Intent(context, HomeActivity::class.java)
            intent.action = "com.voxter.mobile.VIEW_MESSAGING"

            val pendingIntent = NotificationsUtils.getPendingIntentForStartingActivity(context, intent, notificationId)

            val title = context.getString(R.string.MessagingLimitsNotificationTitle)
            val notificationBuilder = NotificationsUtils.addAppearanceStyle(
                NotificationCompat.Builder(
                    context,
                    channelId
                )
            )
                .setSmallIcon(R.drawable.ic_messaging_white_24dp)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            notificationBuilder.build()
        }
    }

    /**
     * Both numbers are shown in national format. When newDid is null, null is passed as the second
     * format argument of the string resource.
     */
    override fun showDidsChangedNotification(context: Context, oldDid: String, newDid: String?, notificationId: Int) {
        NotificationsUtils.showNotification(context, notificationId, NotificationsConstants.Channels.NotificationType.APP_EVENT) { channelId ->
            val intent = Intent(context, HomeActivity::class.java)
            intent.action = "com.voxter.mobile.VIEW_MESSAGING"

            val pendingIntent = NotificationsUtils.getPendingIntentForStartingActivity(context, intent, notificationId)

            val resources = context.resources
            val title = resources.getString(R.string.Messaging)
            val text = resources.getString(
                R.string.NewMessagingDid,
                PhoneNumberFormatter.formatNumber(oldDid, AbsPhoneNumberFormatter.NumberFormat.NATIONAL),
                newDid?.let {
                    PhoneNumberFormatter.formatNumber(
                        newDid,
                        AbsPhoneNumberFormatter.NumberFormat.NATIONAL
                    )
                }
            )

            val builder =  NotificationsUtils.addAppearanceStyle(NotificationCompat.Builder(context, channelId))
                .setSmallIcon(R.drawable.ic_messaging_white_24dp)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            builder.build()
        }
    }

    /**
     * The title is the box name plus the contact name, with an error prefix for error
     * notifications. Each message becomes one MessagingStyle line, and tapping opens HomeActivity
     * with the contacts map, type and box id as extras.
     */
    private fun createSingleNotification(
        context: Context,
        channelId: String,
        messagingContactData: MessagingContactData,
        messages: List<Message>,
        requestCode: Int,
        messagingNotificationType: IMessagingManager.MessagingNotificationType,
        boxId: String
    ): Notification {
        val name = messagingContactData.name
        val contentTitle = context.getString(
            R.string.NotificationMessagingTitle,
            getContentTitle(name, messagingNotificationType, boxId)
        )
        // One Person built from the title and the contact bitmap is both the style's user and each
        // message's sender, so all lines appear under that single name and avatar.
        val me = Person.Builder()
            .setName(contentTitle)
            .setIcon(IconCompat.createWithBitmap(messagingContactData.bitmap))
            .build()
        val messagingStyle = NotificationCompat.MessagingStyle(me)
        // Messages are added in list order with their sent timestamps. Each sender's contact is
        // looked up by fromNumber; a missing entry yields null, which getMessageDisplayText
        // handles.
        for (message in messages) {
            messagingStyle.addMessage(
                getMessageDisplayText(
                    context,
                    message,
                    messagingNotificationType,
                    messagingContactData.contactsMap[message.fromNumber]
                ),
                message.sentTs,
                me
            )
        }
        val intent = Intent(context, HomeActivity::class.java)
        intent.action = "com.voxter.mobile.VIEW_MESSAGING"
        // Parceler wraps the contacts map so it can travel as an extra. Here the type is sent as
        // its value, while the delete intent sends the enum itself.
        intent.putExtra("contacts_with_numbers", Parcels.wrap(messagingContactData.contactsMap))
        intent.putExtra(
            "notification_type",
            messagingNotificationType.value
        )
        intent.putExtra("notification_box_id", boxId)

        // The same requestCode is reused for the delete broadcast built in getNotificationBuilder.
        val pendingIntent =
            NotificationsUtils.getPendingIntentForStartingActivity(context, intent, requestCode)

        // setGroup(boxId) must match the group set in createBundledNotification, otherwise this
        // thread is not bundled under its box's summary.
        val builder =
            getNotificationBuilder(
                context,
                channelId,
                pendingIntent,
                contentTitle,
                messagingContactData.bitmap,
                boxId,
                messages[0].threadId.id,
                messagingNotificationType,
                requestCode
            )
                .setStyle(messagingStyle)
                .setGroup(boxId)

        return builder.build()
    }

    /**
     * The summary gets only the base builder settings plus the group flags, with no title, large
     * icon or appearance style. Its tap intent carries just the box id.
     */
    private fun createBundledNotification(context: Context, channelId: String, boxId: String): Notification {
        val intent = Intent(context, HomeActivity::class.java)
        intent.action = "com.voxter.mobile.VIEW_MESSAGING"
        intent.putExtra("notification_box_id", boxId)

        // The request code is derived from the box id, so each box's summary gets its own code
        // instead of a shared fixed one.
        val pendingIntent = NotificationsUtils.getPendingIntentForStartingActivity(context, intent, boxId.hashCode())

        val builder = getNotificationBuilder(context, channelId, pendingIntent)
            .setGroup(boxId)
            .setGroupSummary(true)

        return builder.build()
    }

    /**
     * Extends the base builder for thread notifications with the delete broadcast, the contact
     * bitmap as large icon and the title. The shared appearance style is applied last.
     */
    private fun getNotificationBuilder(
        context: Context,
        channelId: String,
        pendingIntent: PendingIntent,
        contentTitle: String,
        contactBitmap: Bitmap?,
        boxId: String,
        threadId: String,
        messagingNotificationType: IMessagingManager.MessagingNotificationType,
        requestCode: Int
    ): NotificationCompat.Builder {
        val builder = getNotificationBuilder(context, channelId, pendingIntent)
            .setDeleteIntent(
                getDeleteIntent(
                    context, boxId, threadId, messagingNotificationType, requestCode
                )
            )
            .setLargeIcon(contactBitmap)
            .setContentTitle(contentTitle)
        return NotificationsUtils.addAppearanceStyle(builder)
    }

    /**
     * Base settings used by both summary and thread notifications: unread small icon, tap intent,
     * and auto-cancel so that tapping dismisses the notification.
     */
    private fun getNotificationBuilder(
        context: Context,
        channelId: String,
        pendingIntent: PendingIntent
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(
            context,
            channelId
        )
            .setSmallIcon(R.drawable.ic_markunread_white_24dp)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
    }

    /**
     * Prefixes message text by type; for example, outgoing "Hi" becomes "You: Hi". For incoming
     * messages in a group thread, a string resource prepends the sender label. That label is the
     * contact's visible name, or the fully formatted fromNumber when the name is empty or the
     * contact is null. Other incoming and error messages keep the plain text.
     */
    private fun getMessageDisplayText(context: Context, message: Message, messagingNotificationType: IMessagingManager.MessagingNotificationType, lastFromContact: ContactModel?): String {
        var messageTextForNotification = getMessageTextForNotification(context, message)
        if (IMessagingManager.MessagingNotificationType.OUTGOING_MESSAGES == messagingNotificationType) {
            messageTextForNotification = PREFIX_OUTGOING_MSG + messageTextForNotification
        } else if (IMessagingManager.MessagingNotificationType.INCOMING_MESSAGES == messagingNotificationType && MessagingHelper.isGroupThread(message.threadId)) {
            val fromNumber = message.fromNumber
            messageTextForNotification = if (lastFromContact != null) {
                val visibleName = lastFromContact.visibleName
                context.getString(R.string.messaging_thread_name_with_prefix, if (TextUtils.isEmpty(visibleName)) {
                    PhoneNumberFormatter.getFullFormattedNumber(
                        fromNumber,
                        false
                    )
                } else { visibleName },
                    messageTextForNotification
                )
            } else {
                context.getString(R.string.messaging_thread_name_with_prefix, PhoneNumberFormatter.getFullFormattedNumber(
                    fromNumber,
                    false), messageTextForNotification)
            }
        }

        return messageTextForNotification
    }

    /**
     * Joins the box name from the messaging settings manager with the contact name, with no
     * separator. For example, box "Sales" and "Ann" give "SalesAnn", and an error notification
     * gets "Error: SalesAnn".
     */
    private fun getContentTitle(name: String, messagingNotificationType: IMessagingManager.MessagingNotificationType, boxId: String): String {
        var contentTitle = (ServiceManager.getInstance().getManagerV2("messaging_setting_manager") as IMessagingSettingsManager)
            .getBoxNameById(boxId) + name

        if (IMessagingManager.MessagingNotificationType.ERROR_MESSAGES == messagingNotificationType) {
            contentTitle = PREFIX_ERROR_MSG + contentTitle
        }

        return contentTitle
    }

    /**
     * Passes both the text and the media to MessagingHelper, which produces the line shown for the
     * message.
     */
    private fun getMessageTextForNotification(context: Context, message: Message): String {
        return MessagingHelper.getMessageDisplayText(context, message.text, message.media)
    }

    /**
     * Builds the broadcast that NotificationDeleteReceiver gets when a thread notification is
     * dismissed; it carries the type, thread id and box id.
     */
    private fun getDeleteIntent(
        context: Context, boxId: String, threadIdentifier: String,
        messagingNotificationType: IMessagingManager.MessagingNotificationType,
        requestCode: Int,
    ): PendingIntent {
        val intent = Intent(context, NotificationDeleteReceiver::class.java)
        intent.action = "com.voxter.mobile.MSG_NOTIFICATION_DELETED"
        intent.putExtra("notification_type", messagingNotificationType)
        intent.putExtra("notification_thread_id", threadIdentifier)
        intent.putExtra("notification_box_id", boxId)

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent. A reused
        // requestCode therefore delivers the latest thread and box, not earlier ones.
        return createPendingIntentForBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun logMsgNotification(
        messagingNotificationType: IMessagingManager.MessagingNotificationType,
        totalRemoteNumbers: Int
    ) {
        val loggerManager =
            ServiceManager.getInstance().getManager("logger") as ILoggerManager
        // Locale.US keeps the count in ASCII digits whatever the device locale. For example,
        // INCOMING_MESSAGES with 3 numbers gives "Messaging Notification type INCOMING_MESSAGES,
        // total remote numbers 3".
        val message =
            String.format(Locale.US, CSL_NOTIFICATION_TEXT, messagingNotificationType.name, totalRemoteNumbers)
        loggerManager.logCSLEventSystemLocalNotification(message)
    }

    /**
     * Maps the type to a fixed id: errors get 442, outgoing gets 443, and any other type gets 444.
     * Together with the string key, each type within a thread gets its own notification.
     */
    private fun getNotificationId(type: IMessagingManager.MessagingNotificationType): Int {
        return when (type) {
            IMessagingManager.MessagingNotificationType.ERROR_MESSAGES ->
                442
            IMessagingManager.MessagingNotificationType.OUTGOING_MESSAGES ->
                443
            else ->
                444
        }
    }

    /**
     * The two prefixes are literal text, not resources. CSL_NOTIFICATION_TEXT uses positional
     * arguments: the type name first, then the remote-number count.
     */
    companion object {
        private const val PREFIX_ERROR_MSG = "Error: "
        private const val PREFIX_OUTGOING_MSG = "You: "
        private const val CSL_NOTIFICATION_TEXT = "Messaging Notification type %1\$s, total remote numbers %2\$d"
    }
}
