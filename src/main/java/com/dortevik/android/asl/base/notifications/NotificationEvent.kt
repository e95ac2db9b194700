package com.dortevik.android.asl.base.notifications

/**
 * Base of the events that ask the app to show a user notification. GlobalNotificationController
 * receives every subclass and passes it to its clients.
 */
abstract class NotificationEvent
