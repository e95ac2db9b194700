package com.dortevik.android.asl.events;

/**
 * The system telecom service refused to place or take a call.
 */
public class CallAttemptNotPermittedByTelecom {
}
