package com.dortevik.android.asl.events;

/**
 * Messaging was turned on for the account.
 */
public class MsgEnabledEvent {
}
