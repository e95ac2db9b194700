package com.dortevik.android.asl.managers.crypto;

/**
 * How stored secrets are encrypted. RSA was used by older versions; data is moved to AES.
 */
public enum EncryptionType {
    RSA,
    AES
}
