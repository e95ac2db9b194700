/*
 * Maps CallForwardingPreferencesModel to and from rows of callforwarding_table, and builds the
 * where clause that finds a model's stored row. Reading a Cursor looks up every column by name, so
 * a column the query left out does not fail: strings read as null and flags as false. Writing
 * produces ContentValues with every column except id, and booleans become the integers 1 and 0.
 * The where clause and its arguments are built from the same two model fields, so update and
 * delete calls reach the row written for that account and number.
 */
package com.dortevik.android.asl.accountprefs.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.models.ModelInterface;

/**
 * Row mapping of {@link CallForwardingPreferencesModel} in callforwarding_table:
 * <pre>
 * CREATE TABLE callforwarding_table (
 *     id INTEGER PRIMARY KEY AUTOINCREMENT,
 *     account_number TEXT,
 *     account_extension TEXT,
 *     callforwarding_number TEXT,
 *     callforwarding_ring_external INTEGER,
 *     callforwarding_external_number TEXT,
 *     callforwarding_extended_prompt INTEGER)
 * </pre>
 * A row is identified by account number and forwarding (user) number.
 */
public class CallForwardingPreferencesConverter implements IDbModelConverter {
    public static final String TABLE = "callforwarding_table";

    static final String KEY_ID = "id";
    static final String KEY_ACCOUNT_NUMBER = "account_number";
    static final String KEY_ACCOUNT_EXTENSION = "account_extension";
    static final String KEY_NUMBER = "callforwarding_number";
    static final String KEY_RING_EXTERNAL = "callforwarding_ring_external";
    static final String KEY_EXTERNAL_NUMBER = "callforwarding_external_number";
    static final String KEY_EXTENDED_PROMPT = "callforwarding_extended_prompt";

    @Override
    public ModelInterface convert(Cursor cursor) {
        // A null cursor gives a null model rather than an empty one.
        if (cursor == null) {
            return null;
        }
        CallForwardingPreferencesModel model = new CallForwardingPreferencesModel();
        // Without an id column the model keeps its default id of 0.
        int idIndex = cursor.getColumnIndex(KEY_ID);
        if (idIndex >= 0) {
            model.setId(cursor.getInt(idIndex));
        }
        // A missing column or a SQL NULL sets null here, which replaces the model's empty-string
        // default.
        model.setAccountID(getString(cursor, KEY_ACCOUNT_NUMBER));
        model.setExtension(getString(cursor, KEY_ACCOUNT_EXTENSION));
        model.setNumber(getString(cursor, KEY_NUMBER));
        model.setRingExternalNumber(getBoolean(cursor, KEY_RING_EXTERNAL));
        model.setExternalNumber(getString(cursor, KEY_EXTERNAL_NUMBER));
        model.setExtendedPrompt(getBoolean(cursor, KEY_EXTENDED_PROMPT));
        return model;
    }

    @Override
    public ContentValues convert(ModelInterface modelInterface) {
        // Any other ModelInterface fails this cast with a ClassCastException.
        CallForwardingPreferencesModel model = (CallForwardingPreferencesModel) modelInterface;
        // The id is never written, so the database assigns it through AUTOINCREMENT on insert and
        // keeps it on update.
        ContentValues values = new ContentValues();
        values.put(KEY_ACCOUNT_NUMBER, model.getAccountID());
        values.put(KEY_ACCOUNT_EXTENSION, model.getExtension());
        values.put(KEY_NUMBER, model.getNumber());
        // Stored as 1 or 0; getBoolean reads any nonzero value back as true.
        values.put(KEY_RING_EXTERNAL, model.isRingExternalNumber() ? 1 : 0);
        values.put(KEY_EXTERNAL_NUMBER, model.getExternalNumber());
        values.put(KEY_EXTENDED_PROMPT, model.isExtendedPrompt() ? 1 : 0);
        return values;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface modelInterface) {
        CallForwardingPreferencesModel model = (CallForwardingPreferencesModel) modelInterface;
        // A null account id is matched as the empty string, the model's default value.
        String accountNumber = model.getAccountID() != null ? model.getAccountID() : "";
        // In SQL "= NULL" matches no row, so a null number needs IS NULL and takes only one
        // argument. With accountID "acme" and number "201" the other branch gives "account_number
        // =? AND callforwarding_number =?" with the arguments ["acme", "201"].
        if (model.getNumber() == null) {
            return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_NUMBER + " IS NULL",
                    new String[]{accountNumber});
        }
        return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_NUMBER + " =?",
                new String[]{accountNumber, model.getNumber()});
    }

    /**
     * getColumnIndex returns -1 for an unknown column, which reads as null here.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * An absent column reads as false.
     */
    private static boolean getBoolean(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && cursor.getInt(index) != 0;
    }
}
