package com.dortevik.android.asl.events;

/**
 * A VoIP call started.
 */
public class OomaCallStartedEvent {
}
