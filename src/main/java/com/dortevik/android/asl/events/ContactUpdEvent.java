package com.dortevik.android.asl.events;

/**
 * Contacts changed (address book or company directory), so shown contact data should be reloaded.
 */
public class ContactUpdEvent {
}
