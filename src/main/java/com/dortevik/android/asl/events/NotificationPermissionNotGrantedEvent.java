package com.dortevik.android.asl.events;

/**
 * A notification could not be shown because notifications are not permitted.
 */
public class NotificationPermissionNotGrantedEvent {
}
