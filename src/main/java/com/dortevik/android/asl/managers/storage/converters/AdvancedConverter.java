/*
 * Converts an AdvancedModel into column values and back, and builds the selection that finds its
 * stored row. All three methods use the same login and extension columns, so the values a model
 * writes are exactly the ones its selection matches.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.tables.PreferencesTables;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.webapi.AdvancedModel;

/**
 * Maps the advanced preferences (outgoing caller id) of an account to its row. A row is identified
 * by login and extension.
 */
public class AdvancedConverter implements IDbModelConverter {

    @Override
    public ContentValues convert(ModelInterface model) {
        // The cast fails with ClassCastException for any other model type, so this converter must
        // only be paired with AdvancedModel.
        AdvancedModel advanced = (AdvancedModel) model;
        ContentValues values = new ContentValues();
        values.put(PreferencesTables.KEY_ACCOUNT_NUMBER, advanced.getAccountID());
        values.put(PreferencesTables.KEY_ACCOUNT_EXTENSION, advanced.getExtension());
        values.put(PreferencesTables.KEY_OUTGOING_CALLER_ID, advanced.getOutgoingCallerId());
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) {
        AdvancedModel advanced = new AdvancedModel();
        if (cursor != null) {
            // The row id is read back here but never written by convert(model), so the database
            // assigns it; 0 is the fallback passed to DatabaseUtils.getInt.
            advanced.setId(DatabaseUtils.getInt(cursor, PreferencesTables.KEY_TABLE_COLUMN_ID, 0));
            advanced.setAccountID(DatabaseUtils.getString(cursor, PreferencesTables.KEY_ACCOUNT_NUMBER));
            advanced.setExtension(DatabaseUtils.getString(cursor, PreferencesTables.KEY_ACCOUNT_EXTENSION));
            advanced.setOutgoingCallerId(DatabaseUtils.getString(cursor, PreferencesTables.KEY_OUTGOING_CALLER_ID));
        }
        return advanced;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
        AdvancedModel advanced = (AdvancedModel) model;
        // Placeholders and arguments are in the same order: login first, then extension.
        return new Pair<>(PreferencesTables.KEY_ACCOUNT_NUMBER + " =? AND "
                + PreferencesTables.KEY_ACCOUNT_EXTENSION + " =?",
                new String[]{advanced.getAccountID(), advanced.getExtension()});
    }
}
