/*
 * Turns a DidModel into its login, extension and DID columns and back, and selects rows by all
 * three, so every column it writes also identifies the row.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.tables.DidsTable;
import com.dortevik.android.asl.models.DidModel;
import com.dortevik.android.asl.models.ModelInterface;

/**
 * Maps a DidModel to a row of the DIDs table. A row is identified by login, extension and DID.
 */
public class DidsConverter implements IDbModelConverter {

    @Override
    public ContentValues convert(ModelInterface model) {
        // Only DidModel is accepted; any other model fails the cast.
        DidModel did = (DidModel) model;
        ContentValues values = new ContentValues();
        values.put(DidsTable.KEY_ACCOUNT_NUMBER, did.getAccountLogin());
        values.put(DidsTable.KEY_ACCOUNT_EXTENSION, did.getExtension());
        values.put(DidsTable.KEY_DID, did.getDid());
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) {
        DidModel did = new DidModel();
        if (cursor != null) {
            // The row id is assigned by the database, not by convert(model); 0 is the fallback
            // handed to DatabaseUtils.getInt.
            did.setId(DatabaseUtils.getInt(cursor, DidsTable.KEY_TABLE_COLUMN_ID, 0));
            did.setAccountLogin(DatabaseUtils.getString(cursor, DidsTable.KEY_ACCOUNT_NUMBER));
            did.setExtension(DatabaseUtils.getString(cursor, DidsTable.KEY_ACCOUNT_EXTENSION));
            did.setDid(DatabaseUtils.getString(cursor, DidsTable.KEY_DID));
        }
        return did;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
        DidModel did = (DidModel) model;
        // The selection is built from the model's current values, so changing a DID means removing
        // the row with the old DID and inserting one with the new DID. A selection built from the
        // new DID would not match the old row.
        return new Pair<>(DidsTable.KEY_ACCOUNT_NUMBER + " =? AND " + DidsTable.KEY_ACCOUNT_EXTENSION
                + " =? AND " + DidsTable.KEY_DID + " =?",
                new String[]{did.getAccountLogin(), did.getExtension(), did.getDid()});
    }
}
