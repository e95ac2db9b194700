/*
 * Every getter reads the preferences directly, while every setter goes through one synchronized
 * write helper that either stages the change on the shared batch editor or commits a new editor at
 * once. startBatchMode must be paired with endBatchMode: until the end, getters don't see batched
 * values and put methods return true without anything being saved.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's key-value settings, kept in one private preferences file. Writes are committed at once,
 * unless batch mode is on: then they collect in one editor that endBatchMode commits.
 */
public class PreferencesManager extends AbsManager implements IPreferenceManager {

    private static final String PREFERENCES_FILE = "asl_preferences";

    private final SharedPreferences mPreferences;
    /**
     * Non-null only between startBatchMode and endBatchMode; guarded by this object's lock.
     */
    private SharedPreferences.Editor mBatchEditor;

    public PreferencesManager(Context context) {
        this(context, PREFERENCES_FILE);
    }

    protected PreferencesManager(Context context, String fileName) {
        super(context);
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    protected SharedPreferences getPreferences() {
        return mPreferences;
    }

    @Override
    public synchronized void startBatchMode() {
        // A nested start reuses the open editor, so the first endBatchMode commits everything
        // staged so far.
        if (mBatchEditor == null) {
            mBatchEditor = mPreferences.edit();
        }
    }

    @Override
    public synchronized boolean endBatchMode() {
        // False when no batch was open.
        if (mBatchEditor == null) {
            return false;
        }
        // commit writes synchronously and reports success; the editor is cleared even when the
        // commit fails, and its changes are then lost.
        boolean result = mBatchEditor.commit();
        mBatchEditor = null;
        return result;
    }

    private interface Change {
        void apply(SharedPreferences.Editor editor);
    }

    /**
     * Synchronized with the batch methods, so a change can't land on an editor while it is being
     * committed and cleared.
     */
    private synchronized boolean write(Change change) {
        if (mBatchEditor != null) {
            change.apply(mBatchEditor);
            // True here only means staged; whether it was saved is reported by endBatchMode.
            return true;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        change.apply(editor);
        // commit blocks until the write finishes and returns its result.
        return editor.commit();
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInteger(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    /**
     * A copy of the stored set, so changing it doesn't change the stored value.
     */
    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        // A null default is passed so the stored set is never returned itself, only copied.
        Set<String> values = mPreferences.getStringSet(key, null);
        return values != null ? new HashSet<>(values) : defaultValue;
    }

    @Override
    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    @Override
    public boolean putBoolean(String key, boolean value) {
        return write(editor -> editor.putBoolean(key, value));
    }

    @Override
    public boolean putInteger(String key, int value) {
        return write(editor -> editor.putInt(key, value));
    }

    @Override
    public boolean putLong(String key, long value) {
        return write(editor -> editor.putLong(key, value));
    }

    @Override
    public boolean putFloat(String key, float value) {
        return write(editor -> editor.putFloat(key, value));
    }

    @Override
    public boolean putString(String key, String value) {
        return write(editor -> editor.putString(key, value));
    }

    @Override
    public boolean putStringSet(String key, Set<String> values) {
        // Copied before the lambda, so changes the caller makes after this call don't alter a
        // staged value in batch mode; a null set removes the key.
        Set<String> copy = values != null ? new HashSet<>(values) : null;
        return write(editor -> editor.putStringSet(key, copy));
    }

    @Override
    public boolean removeKey(String key) {
        return write(editor -> editor.remove(key));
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
