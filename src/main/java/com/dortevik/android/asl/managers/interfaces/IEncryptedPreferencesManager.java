package com.dortevik.android.asl.managers.interfaces;

/**
 * Key-value store for secrets: values are encrypted before they are written.
 */
public interface IEncryptedPreferencesManager {

    void startBatchMode();

    boolean endBatchMode();

    /**
     * The decrypted value, or null when none is stored or it can't be decrypted.
     */
    String getString(String key);

    boolean putString(String key, String value);

    boolean contains(String key);

    boolean removeKey(String key);

    /**
     * Removes every stored value.
     */
    boolean clear();
}
