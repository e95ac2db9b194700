package com.dortevik.android.asl.events;

/**
 * Posted (sticky) once the current account has been loaded from storage after start-up.
 */
public class AccountReadyEvent {
}
