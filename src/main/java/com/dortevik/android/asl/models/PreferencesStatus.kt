package com.dortevik.android.asl.models

/**
 * Read-only snapshot of preference flags plus call recording availability, with no behaviour of
 * its own.
 */
class PreferencesStatus(val isFaxesEnabled : Boolean,
						val callRecordingAvailability: CallRecordingAvailability,
						val isDnDenabled : Boolean,
						val isCellularEnabled : Boolean,
						val isCallScreeningEnabled : Boolean,
						val isRingSpecificOrderEnabled : Boolean)
