/*
 * Converts a VoicemailAccountPreferencesModel to login, extension, pickup time and a monitoring
 * flag and back. Reading replaces a null login or extension with an empty string, and this feeds
 * straight into the selection: a model read from a row without an extension selects by login
 * alone.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.tables.PreferencesTables;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.accountprefs.VoicemailAccountPreferencesModel;

/**
 * Maps the voicemail preferences of an account to its row. A row is identified by login, and by
 * extension as well when the model has one.
 */
public class VoicemailPrefsConverter implements IDbModelConverter {

    @Override
    public ContentValues convert(ModelInterface model) {
        VoicemailAccountPreferencesModel prefs = (VoicemailAccountPreferencesModel) model;
        ContentValues values = new ContentValues();
        values.put(PreferencesTables.KEY_ACCOUNT_NUMBER, prefs.getAccountID());
        values.put(PreferencesTables.KEY_ACCOUNT_EXTENSION, prefs.getExtension());
        values.put(PreferencesTables.KEY_PICKUP_TIME, prefs.getPickupTime());
        // The monitoring flag is stored as an integer through DatabaseUtils.toInt and read back
        // with getBoolean, with false as the fallback.
        values.put(PreferencesTables.KEY_VOICEMAIL_MONITORING, DatabaseUtils.toInt(prefs.isVoicemailMonitoring()));
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) {
        VoicemailAccountPreferencesModel prefs = new VoicemailAccountPreferencesModel();
        if (cursor != null) {
            prefs.setId(DatabaseUtils.getInt(cursor, PreferencesTables.KEY_TABLE_COLUMN_ID, 0));
            String accountId = DatabaseUtils.getString(cursor, PreferencesTables.KEY_ACCOUNT_NUMBER);
            // Empty strings rather than null keep these getters non-null, both for callers and for
            // the selection arguments.
            prefs.setAccountID(accountId != null ? accountId : "");
            String extension = DatabaseUtils.getString(cursor, PreferencesTables.KEY_ACCOUNT_EXTENSION);
            prefs.setExtension(extension != null ? extension : "");
            // Pickup time is an integer, with 0 as the fallback passed to DatabaseUtils.getInt.
            prefs.setPickupTime(DatabaseUtils.getInt(cursor, PreferencesTables.KEY_PICKUP_TIME, 0));
            prefs.setVoicemailMonitoring(DatabaseUtils.getBoolean(cursor, PreferencesTables.KEY_VOICEMAIL_MONITORING, false));
        }
        return prefs;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
        VoicemailAccountPreferencesModel prefs = (VoicemailAccountPreferencesModel) model;
        // TextUtils.isEmpty covers both null and empty. With no extension, every row of the login
        // is matched, so an update through this selection writes the same values into each of
        // them.
        if (TextUtils.isEmpty(prefs.getExtension())) {
            return new Pair<>(PreferencesTables.KEY_ACCOUNT_NUMBER + " =?", new String[]{prefs.getAccountID()});
        }
        return new Pair<>(PreferencesTables.KEY_ACCOUNT_NUMBER + " =? AND "
                + PreferencesTables.KEY_ACCOUNT_EXTENSION + " =?",
                new String[]{prefs.getAccountID(), prefs.getExtension()});
    }
}
