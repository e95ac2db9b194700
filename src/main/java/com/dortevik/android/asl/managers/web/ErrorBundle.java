package com.dortevik.android.asl.managers.web;

/**
 * An error read from a response body: the server's error code, its message and an optional cause.
 */
public class ErrorBundle {
    private final int code;
    private final String message;
    private final String cause;

    public ErrorBundle(int code, String message) {
        this(code, message, null);
    }

    public ErrorBundle(int code, String message, String cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return "ErrorBundle{code=" + code + ", message='" + message + "', cause='" + cause + "'}";
    }
}
