package com.dortevik.android.asl.events;

/**
 * An incoming call was missed because a permission VoIP calls need is not granted.
 */
public class PermissionNotGrantedCallMissedEvent {
}
