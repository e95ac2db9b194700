package com.dortevik.android.asl.events;

/**
 * A call was attempted while a cellular (GSM) call is in progress.
 */
public class OngoingGSMCallEvent {
}
