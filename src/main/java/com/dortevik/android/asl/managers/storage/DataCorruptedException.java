package com.dortevik.android.asl.managers.storage;

/**
 * A stored row lacks a value its model can't do without.
 */
public class DataCorruptedException extends Exception {

    public DataCorruptedException() {
        super();
    }

    public DataCorruptedException(String message) {
        super(message);
    }

    public DataCorruptedException(String message, Throwable cause) {
        super(message, cause);
    }
}
