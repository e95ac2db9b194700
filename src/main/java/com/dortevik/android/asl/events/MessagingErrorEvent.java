/*
 * Reports a messaging failure as an Error code plus message text. Only two constructors are
 * public, so a code comes with an empty message and a message comes with UNKNOWN.
 */
package com.dortevik.android.asl.events;

public class MessagingErrorEvent {
    private final Error mCode;

    private final String mMessage;

    public MessagingErrorEvent(Error code) {
        this(code, "");
    }

    public MessagingErrorEvent(String message) {
        this(Error.UNKNOWN, message);
    }

    private MessagingErrorEvent(Error code, final String message) {
        mCode = code;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public Error getCode() {
        return mCode;
    }

    public enum Error {
        UNKNOWN,
        INSUFFICIENT_STORAGE
    }
}
