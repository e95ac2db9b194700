package com.dortevik.android.asl.events;

/**
 * The last VoIP call has ended.
 */
public class AllCallsDisconnected {
}
