package com.dortevik.android.asl.events;

/**
 * The contact holding the cellular bridge number was restored in the address book.
 */
public class BridgeNumberRestoredEvent {
}
