package com.dortevik.android.asl.events;

/**
 * Threads were marked read.
 */
public class ThreadsMarkedEvent {
}
