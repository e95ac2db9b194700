package com.dortevik.android.asl.events;

/**
 * A call needs a permission the user has not granted; the reason should be explained.
 */
public class PermissionNeedShowExplanationEvent {
}
