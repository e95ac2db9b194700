package com.dortevik.android.asl.events;

/**
 * The app regained audio focus.
 */
public class MediaGainedFocusEvent {
}
