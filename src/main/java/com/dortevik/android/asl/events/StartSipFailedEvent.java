package com.dortevik.android.asl.events;

/**
 * The SIP service could not start, e.g. for lack of network.
 */
public class StartSipFailedEvent {
}
