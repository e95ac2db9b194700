package com.dortevik.android.asl.events;

/**
 * A call was attempted while another call is in progress.
 */
public class MultipleCallAttemptEvent {
}
