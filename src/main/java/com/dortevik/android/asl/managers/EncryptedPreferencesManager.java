/*
 * Stores string values encrypted in a private preferences file, with the keys themselves kept as
 * given. putString encrypts through the "key_store" manager and commits, and getString decrypts
 * the stored text under the same key id. Between startBatchMode and endBatchMode every write goes
 * to one shared editor and reaches the file only at the final commit.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortevik.android.asl.managers.interfaces.IEncryptedPreferencesManager;

/**
 * Secrets kept as key-value pairs in their own preferences file. Each value is encrypted by the
 * "key_store" manager under a key id made from its preference key, so a value can't be read back
 * under another key.
 */
public class EncryptedPreferencesManager extends AbsManager implements IEncryptedPreferencesManager {

    private static final String PREFERENCES_FILE = "encrypted_preference";
    /**
     * For the key "pin" the key id is "encrypted_preference:pin", so a value copied to another key
     * fails to decrypt and getString returns null for it.
     */
    private static final String KEY_ID_PREFIX = "encrypted_preference:";

    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mBatchEditor;

    public EncryptedPreferencesManager(Context context) {
        super(context);
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    private EncryptionManager getEncryptionManager() {
        return (EncryptionManager) ServiceManager.getInstance().getManager("key_store");
    }

    @Override
    public synchronized void startBatchMode() {
        // A second start while batching keeps the pending editor, so writes made earlier in the
        // batch are not lost.
        if (mBatchEditor == null) {
            mBatchEditor = mPreferences.edit();
        }
    }

    @Override
    public synchronized boolean endBatchMode() {
        if (mBatchEditor == null) {
            return false;
        }
        boolean result = mBatchEditor.commit();
        // The editor is dropped even when the commit fails, so the next write starts on a fresh
        // editor.
        mBatchEditor = null;
        return result;
    }

    private synchronized SharedPreferences.Editor editor() {
        return mBatchEditor != null ? mBatchEditor : mPreferences.edit();
    }

    private synchronized boolean commit(SharedPreferences.Editor editor) {
        // A batched editor reports success without writing, because endBatchMode commits it later;
        // any other editor is committed here.
        return editor == mBatchEditor || editor.commit();
    }

    @Override
    public String getString(String key) {
        // Reads only committed values, so a value put during batch mode is not returned until
        // endBatchMode has run.
        String stored = mPreferences.getString(key, null);
        return stored == null ? null : getEncryptionManager().decryptData(stored, KEY_ID_PREFIX + key);
    }

    /**
     * A null value removes the key. Returns false when the value can't be encrypted.
     */
    @Override
    public synchronized boolean putString(String key, String value) {
        if (value == null) {
            return removeKey(key);
        }
        String encrypted = getEncryptionManager().encryptData(value, KEY_ID_PREFIX + key);
        if (encrypted == null) {
            return false;
        }
        SharedPreferences.Editor editor = editor();
        editor.putString(key, encrypted);
        return commit(editor);
    }

    @Override
    public boolean contains(String key) {
        // Checks presence without decrypting, so it is true even for a value that getString can't
        // decrypt.
        return mPreferences.contains(key);
    }

    @Override
    public synchronized boolean removeKey(String key) {
        SharedPreferences.Editor editor = editor();
        editor.remove(key);
        return commit(editor);
    }

    @Override
    public synchronized boolean clear() {
        SharedPreferences.Editor editor = editor();
        editor.clear();
        return commit(editor);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean release() {
        return false;
    }
}
