/*
 * Converts an ExtensionNumbersModel to four columns and back: login, extension, phone number and a
 * fax flag. The selection uses only the first three, so the fax flag is the one value an update
 * through that selection can change in place.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.managers.storage.tables.ExtensionNumbersTable;
import com.dortevik.android.asl.models.ExtensionNumbersModel;
import com.dortevik.android.asl.models.ModelInterface;

/**
 * Maps an ExtensionNumbersModel to a row of the extension numbers table. A row is identified by
 * login, extension and number.
 */
public class ExtensionNumbersConverter implements IDbModelConverter {

    @Override
    public ContentValues convert(ModelInterface model) {
        ExtensionNumbersModel number = (ExtensionNumbersModel) model;
        ContentValues values = new ContentValues();
        values.put(ExtensionNumbersTable.KEY_ACCOUNT_NUMBER, number.getAccountLogin());
        values.put(ExtensionNumbersTable.KEY_EXTENSION, number.getExtension());
        values.put(ExtensionNumbersTable.KEY_PHONE_NUMBER, number.getNumber());
        // The flag is written as an integer by DatabaseUtils.toInt and read back with its
        // counterpart DatabaseUtils.getBoolean, with false as the read fallback.
        values.put(ExtensionNumbersTable.KEY_IS_FAX_NUMBER, DatabaseUtils.toInt(number.getIsFaxNumber()));
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) {
        ExtensionNumbersModel number = new ExtensionNumbersModel();
        if (cursor != null) {
            // The row id comes from the database, never from convert(model); 0 is the fallback
            // passed in.
            number.setId(DatabaseUtils.getInt(cursor, ExtensionNumbersTable.KEY_TABLE_COLUMN_ID, 0));
            number.setAccountLogin(DatabaseUtils.getString(cursor, ExtensionNumbersTable.KEY_ACCOUNT_NUMBER));
            number.setExtension(DatabaseUtils.getString(cursor, ExtensionNumbersTable.KEY_EXTENSION));
            number.setNumber(DatabaseUtils.getString(cursor, ExtensionNumbersTable.KEY_PHONE_NUMBER));
            number.setIsFaxNumber(DatabaseUtils.getBoolean(cursor, ExtensionNumbersTable.KEY_IS_FAX_NUMBER, false));
        }
        return number;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
        ExtensionNumbersModel number = (ExtensionNumbersModel) model;
        // Arguments follow the placeholder order: login, extension, number. Changing the number
        // itself means removing the old row, because a selection built from the new number would
        // not match it.
        return new Pair<>(ExtensionNumbersTable.KEY_ACCOUNT_NUMBER + " =? AND "
                + ExtensionNumbersTable.KEY_EXTENSION + " =? AND "
                + ExtensionNumbersTable.KEY_PHONE_NUMBER + " =?",
                new String[]{number.getAccountLogin(), number.getExtension(), number.getNumber()});
    }
}
