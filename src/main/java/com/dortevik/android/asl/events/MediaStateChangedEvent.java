package com.dortevik.android.asl.events;

/**
 * The audio output (route or mode) changed.
 */
public class MediaStateChangedEvent {
}
