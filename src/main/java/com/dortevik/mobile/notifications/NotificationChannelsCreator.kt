package com.dortevik.mobile.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.AppConfigStore
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsConstants.Channels
import com.dortevik.mobile.notifications.NotificationsConstants.Channels.NotificationType

/**
 * Creates the app's notification channels and names the channel for each notification type.
 *
 * A channel's sound cannot change once it exists, so the message and chat channels carry the
 * chosen notification sound in their id: choosing another sound gives a new channel, and the
 * older channels of that type are deleted. Calls are rung by the app itself, so the call channels
 * are silent.
 */
object NotificationChannelsCreator {

    private const val LOG_TAG = "NotificationChannelsCreator: "
    private const val SILENT_SUFFIX = "silent"

    /**
     * Safe to call again, for example after a locale change: existing channels only get their
     * names updated.
     */
    fun createChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationManager = context.notificationManager() ?: return
        removeDeprecatedChannels(notificationManager)
        createGroups(context, notificationManager)
        NotificationType.values().forEach { type ->
            ensureChannel(context, notificationManager, type)
        }
    }

    /**
     * The id of the channel to post [notificationType] notifications on, creating the channel
     * when needed. Null when the channel cannot be created.
     */
    fun getChannelId(context: Context, notificationType: NotificationType): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return channelIdFor(notificationType)
        }
        val notificationManager = context.notificationManager() ?: return null
        return ensureChannel(context, notificationManager, notificationType)
    }

    private fun channelIdFor(type: NotificationType): String = when (type) {
        NotificationType.INCOMING_CALL -> Channels.incomingCallChannelIdPrefix
        NotificationType.ACTIVE_CALL -> Channels.activeCallChannelId
        NotificationType.APP_EVENT -> Channels.appEventsChannelIdPrefix
        NotificationType.MESSAGES -> Channels.messagesChannelIdPrefix + soundSuffix(notificationSound())
        NotificationType.CHAT -> Channels.chatChannelIdPrefix + soundSuffix(notificationSound())
    }

    /**
     * Different sounds give different suffixes, for example "_1a2b3c" or "_silent".
     */
    private fun soundSuffix(sound: Uri?): String =
        "_" + (sound?.toString()?.hashCode()?.let { Integer.toHexString(it) } ?: SILENT_SUFFIX)

    private fun notificationSound(): Uri? = AppConfigStore.notificationSoundUri

    @RequiresApi(Build.VERSION_CODES.O)
    private fun ensureChannel(
        context: Context,
        notificationManager: NotificationManager,
        type: NotificationType
    ): String? {
        val channelId = channelIdFor(type)
        val channel = when (type) {
            NotificationType.INCOMING_CALL -> NotificationChannel(
                channelId, context.getString(R.string.Calling),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                group = Channels.incomingCallChannelGroupId
                setSound(null, null)
                enableVibration(false)
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
            }
            NotificationType.ACTIVE_CALL -> NotificationChannel(
                channelId, context.getString(R.string.CallInProgress),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                group = Channels.incomingCallChannelGroupId
                setSound(null, null)
                enableVibration(false)
            }
            NotificationType.APP_EVENT -> NotificationChannel(
                channelId, context.getString(R.string.Notifications),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                group = Channels.appEventsChannelGroupId
            }
            NotificationType.MESSAGES -> soundChannel(
                channelId, context, R.string.Messages,
                Channels.messagesChannelGroupId
            )
            NotificationType.CHAT -> soundChannel(
                channelId, context, R.string.TeamChat,
                Channels.chatChannelGroupId
            )
        }
        // Creating an existing channel only updates its name and description.
        notificationManager.createNotificationChannel(channel)

        if (type == NotificationType.MESSAGES || type == NotificationType.CHAT) {
            val prefix = if (type == NotificationType.MESSAGES) {
                Channels.messagesChannelIdPrefix
            } else {
                Channels.chatChannelIdPrefix
            }
            deleteOtherChannels(notificationManager, prefix, channelId)
        }

        return notificationManager.getNotificationChannel(channelId)?.id.also {
            if (it == null) ASLog.e("$LOG_TAG channel $channelId for $type could not be created")
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun soundChannel(
        channelId: String,
        context: Context,
        @StringRes name: Int,
        groupId: String
    ) = NotificationChannel(channelId, context.getString(name), NotificationManager.IMPORTANCE_HIGH).apply {
        group = groupId
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        setSound(notificationSound(), audioAttributes)
        enableLights(true)
        enableVibration(true)
    }

    /**
     * Drops the channels of one type made for an earlier sound, keeping [keptId].
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun deleteOtherChannels(notificationManager: NotificationManager, prefix: String, keptId: String) {
        notificationManager.notificationChannels
            .filter { it.id.startsWith(prefix) && it.id != keptId }
            .forEach {
                ASLog.d("$LOG_TAG deleting outdated channel ${it.id}")
                notificationManager.deleteNotificationChannel(it.id)
            }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createGroups(context: Context, notificationManager: NotificationManager) {
        notificationManager.createNotificationChannelGroups(
            listOf(
                NotificationChannelGroup(
                    Channels.incomingCallChannelGroupId,
                    context.getString(R.string.Calling)
                ),
                NotificationChannelGroup(
                    Channels.appEventsChannelGroupId,
                    context.getString(R.string.Notifications)
                ),
                NotificationChannelGroup(
                    Channels.messagesChannelGroupId,
                    context.getString(R.string.Messages)
                ),
                NotificationChannelGroup(
                    Channels.chatChannelGroupId,
                    context.getString(R.string.TeamChat)
                )
            )
        )
    }

    /**
     * Channels of earlier versions: the fixed call channels, and the channels whose random id
     * suffix was kept in preferences. The stored suffixes are removed with them.
     */
    @Suppress("DEPRECATION")
    @RequiresApi(Build.VERSION_CODES.O)
    private fun removeDeprecatedChannels(notificationManager: NotificationManager) {
        notificationManager.deleteNotificationChannel(Channels.callChannelIdV1)
        notificationManager.deleteNotificationChannel(Channels.callChannelIdV2)
        // With no stored suffix an old id can equal a current one (the app events channel), and
        // that channel must stay.
        val currentIds = NotificationType.values().map { channelIdFor(it) }.toSet()
        listOf(
            Channels.messagesChannelIdV4,
            Channels.chatChannelIdV4,
            Channels.appEventChannelIdV4,
            Channels.activeCallChannelIdV4,
            Channels.incomingCallForAppSoundChannelIdV4
        ).forEach { deprecatedId ->
            deprecatedId.restore()
            if (deprecatedId.id !in currentIds) {
                notificationManager.deleteNotificationChannel(deprecatedId.id)
            }
            deprecatedId.remove()
        }
    }

    private fun Context.notificationManager(): NotificationManager? =
        getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
}
