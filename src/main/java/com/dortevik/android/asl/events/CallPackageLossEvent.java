package com.dortevik.android.asl.events;

/**
 * The native call manager reported heavy packet loss on the current call.
 */
public class CallPackageLossEvent {
}
