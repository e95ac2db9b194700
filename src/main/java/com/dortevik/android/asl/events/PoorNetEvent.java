package com.dortevik.android.asl.events;

/**
 * The network is too poor for good call quality.
 */
public class PoorNetEvent {
}
