/*
 * Posts, cancels and styles notifications through NotificationManagerCompat. The public
 * showNotification overloads first look up the channel for a notification type. They build the
 * Notification only when a channel id exists, then hand it to private overloads. Those post it if
 * the user allows notifications, and otherwise put a NotificationPermissionNotGrantedEvent on the
 * event bus. A missing channel is logged both as a runtime warning and through ASLog, and is
 * reported by returning false.
 */
package com.dortevik.mobile.notifications

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dortevik.android.asl.events.NotificationPermissionNotGrantedEvent
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.notifications.NotificationsConstants.Channels.NotificationType
import com.dortevik.mobile.ui.login.LoginActivity
import com.dortevik.mobile.utilities.createPendingIntentForActivity
import kotlin.jvm.JvmStatic

object NotificationsUtils {

    private const val LOG_TAG = "NotificationsUtils:"
    /**
     * Serves as both the on and the off time, so the light blinks 500 ms on and 500 ms off.
     */
    private const val LIGHT_BLINKING_MS = 500

    @JvmStatic
    fun showNotification(
            context: Context,
            notificationId: Int,
            notificationType: NotificationType,
            notificationBuilder: Function1<String, Notification>
    ): Boolean {
        // The builder lambda runs only after a channel id is found, so it always gets a non-null
        // id and is never invoked when the lookup fails.
        val channelId = NotificationChannelsCreator.getChannelId(context, notificationType)
        if (channelId != null) {
            // true means the notification was handed on, not that it appeared: when notifications
            // are disabled, the private overload posts the permission event instead.
            showNotification(context, notificationBuilder.invoke(channelId), notificationId)
            return true
        }

        (ServiceManager.getInstance().getManager("logger") as ILoggerManager)
                .logCSLEventRuntimeWarning("Unable to show notification, channel is not available for notification type $notificationType")
        ASLog.e(
                "$LOG_TAG showNotification: Unable to show notification for notificationType = $notificationType, " +
                        "notificationId = $notificationId, because channel id is null!"
        )

        return false
    }

    @JvmStatic
    fun showNotification(
            context: Context,
            notificationId: Int,
            notificationTag: String?,
            notificationType: NotificationType,
            notificationBuilder: Function1<String, Notification>
    ): Boolean {
        // Same flow as the overload above, but the tag is carried through so tag and id together
        // key the notification; a null tag acts like the untagged form.
        val channelId = NotificationChannelsCreator.getChannelId(context, notificationType)
        if (channelId != null) {
            showNotification(context, notificationBuilder.invoke(channelId), notificationId, notificationTag)
            return true
        }

        (ServiceManager.getInstance().getManager("logger") as ILoggerManager)
                .logCSLEventRuntimeWarning("Unable to show notification, channel is not available for notification type $notificationType")
        ASLog.e(
                "$LOG_TAG showNotification: Unable to show notification for notificationType = $notificationType, " +
                        "notificationId = $notificationId, notificationTag = $notificationTag, because channel id is null!"
        )

        return false
    }

    fun showNotificationEvenDisabled(
            context: Context,
            notification: Notification,
            id: Int
    ) {
        // Skips both the channel lookup and the areNotificationsEnabled check, so the notification
        // is posted exactly as built and no permission event is sent.
        NotificationManagerCompat.from(context).notify(id, notification)
    }

    /**
     * Cancels only the untagged notification with this id; one posted with a tag needs the
     * three-argument overload.
     */
    fun cancelNotification(context: Context, id: Int) =
            NotificationManagerCompat.from(context).cancel(id)

    @JvmStatic
    fun cancelNotification(context: Context, id: Int, tag: String?) =
            NotificationManagerCompat.from(context).cancel(tag, id)

    @JvmStatic
    fun cancelAllNotifications(context: Context) =
            NotificationManagerCompat.from(context).cancelAll()

    fun NotificationCompat.Builder.addAppearanceStyle(): NotificationCompat.Builder {
        // Adds magenta lights and high priority, then returns the same builder so calls can keep
        // chaining.
        return setLights(Color.MAGENTA, LIGHT_BLINKING_MS, LIGHT_BLINKING_MS)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
    }

    /**
     * The extension above compiles to an instance method with the same name and Builder parameter,
     * so the JvmName keeps the two JVM signatures apart.
     */
    @JvmName("addAppearanceStyleTo")
    fun addAppearanceStyle(builder: NotificationCompat.Builder): NotificationCompat.Builder = builder.addAppearanceStyle()

    @JvmStatic
    fun getPendingIntentForStartingActivity(context: Context, targetIntent: Intent?, requestCode: Int): PendingIntent {
        // Every notification tap opens LoginActivity, and the real destination, if any, travels in
        // EXTRA_TARGET_INTENT.
        val activityIntent = Intent(context, LoginActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (targetIntent != null) {
            activityIntent.putExtra("EXTRA_TARGET_INTENT", targetIntent)
        }

        // FLAG_UPDATE_CURRENT makes a later call with the same request code replace the extras of
        // an existing matching PendingIntent rather than keep the old target.
        return context.createPendingIntentForActivity(requestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    // Posts only when the user allows notifications, otherwise reports the missing permission
    @JvmStatic
    private fun showNotification(
            context: Context,
            notification: Notification,
            id: Int
    ) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        if (notificationManagerCompat.areNotificationsEnabled()) {
            notificationManagerCompat.notify(id, notification)
        } else {
            ServiceManager.getInstance().eventBus.post(NotificationPermissionNotGrantedEvent())
        }
    }

    @JvmStatic
    private fun showNotification(
            context: Context,
            notification: Notification,
            id: Int,
            tag: String?
    ) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        if (notificationManagerCompat.areNotificationsEnabled()) {
            // Tag and id together identify the notification, so the same id under different tags
            // shows as separate entries.
            notificationManagerCompat.notify(tag, id, notification)
        } else {
            ServiceManager.getInstance().eventBus.post(NotificationPermissionNotGrantedEvent())
        }
    }
}
