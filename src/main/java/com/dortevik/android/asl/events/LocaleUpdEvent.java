package com.dortevik.android.asl.events;

/**
 * The app language changed.
 */
public class LocaleUpdEvent {
}
