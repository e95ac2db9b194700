package com.dortevik.android.asl.push.models

/**
 * A "messaging" push that carries a message to notify about: the message id, the thread's remote
 * numbers, the sender, whether it has media, its direction ("in" or "out") and the notification
 * text.
 */
class MessagingNotificationPushModel(
    val msgId: String?,
    val remoteNumber: Set<String>?,
    val fromNumber: String?,
    hasMedia: Boolean,
    val direction: String?,
    val notification: NotificationPushModel?
) : BasePushMessageModel() {

    val isMedia: Boolean = hasMedia
}
