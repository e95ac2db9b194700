package com.dortevik.android.asl.events

/**
 * Event that is published when the Bluetooth permission has been requested during a call.
 */
class PermissionBluetoothRequestedInCallEvent
