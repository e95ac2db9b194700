package com.dortevik.android.asl.managers.storage;

/**
 * Stored secret data could not be encrypted or decrypted.
 */
public class EncryptionFailException extends Exception {

    public EncryptionFailException() {
        super();
    }

    public EncryptionFailException(String message) {
        super(message);
    }

    public EncryptionFailException(String message, Throwable cause) {
        super(message, cause);
    }
}
