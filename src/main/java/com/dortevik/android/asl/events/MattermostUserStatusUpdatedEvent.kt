package com.dortevik.android.asl.events

/**
 * Chat users' presence statuses were refreshed; read them from the user presence manager.
 */
object MattermostUserStatusUpdatedEvent
