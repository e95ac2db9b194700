package com.dortevik.android.asl.models.accountprefs;

/**
 * How the server delivers the code that verifies the user's cell number. The lower-case name is
 * sent as the type query parameter of the verification request.
 */
public enum VerificationType {
    /** A text message with the code. */
    SMS,
    /** A voice call that reads the code. */
    CALL
}
