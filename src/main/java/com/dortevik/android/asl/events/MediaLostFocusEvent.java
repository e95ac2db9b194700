package com.dortevik.android.asl.events;

/**
 * The app lost audio focus to another player or a call.
 */
public class MediaLostFocusEvent {
}
