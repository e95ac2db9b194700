package com.dortevik.android.asl.events;

/**
 * Calls cannot be made because the SIP service is not available.
 */
public class SipIsNotAvailableEvent {
}
