/*
 * Carries the name and e-mail section of an extension's preferences in two forms: as JSON through
 * Gson, where only the three exposed fields take part, and as a cached row in the basic table
 * through the nested Converter. Gson skips the transient id, login and extension, so a parsed
 * object has them at 0 and null until they are set. Only after they are set do the row and its
 * where clause name this login and extension. convert(Cursor) fills all six fields back from a
 * row.
 */
package com.dortevik.android.asl.models.webapi;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.models.ModelStorageType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The basic section of an extension's preferences (the user's name and e-mail), as sent in
 * OfficeExtensionModel and cached per login and extension in the basic table.
 */
public class BasicModel implements ModelInterface {

    public static final String TABLE_BASIC = "basic_table";
    public static final String KEY_TABLE_COLUMN_ID = "table_column_id";
    public static final String KEY_ACCOUNT_NUMBER = "account_number";
    public static final String KEY_ACCOUNT_EXTENSION = "account_extension";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_EMAIL = "email";

    /** Row id and owner of a cached copy; not part of the JSON. */
    private transient int id;
    /**
     * Stored in the account_number column.
     */
    private transient String accountID;
    private transient String extension;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("last_name")
    private String lastName;

    @Expose
    @SerializedName("email")
    private String email;

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getNamespace() {
        return "basic";
    }

    @Override
    public String getDbTable() {
        return TABLE_BASIC;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return new Converter();
    }

    /**
     * Login of the account the cached copy belongs to.
     */
    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Maps a BasicModel to a row of the basic table. A row is identified by login and extension;
     * a model without a login selects every row.
     */
    public static class Converter implements IDbModelConverter {

        @Override
        public ContentValues convert(ModelInterface model) {
            BasicModel basic = (BasicModel) model;
            ContentValues values = new ContentValues();
            // The login and extension are written as ordinary columns, and null values become SQL
            // NULL.
            values.put(KEY_ACCOUNT_NUMBER, basic.getAccountID());
            values.put(KEY_ACCOUNT_EXTENSION, basic.getExtension());
            values.put(KEY_FIRST_NAME, basic.getFirstName());
            values.put(KEY_LAST_NAME, basic.getLastName());
            values.put(KEY_EMAIL, basic.getEmail());
            return values;
        }

        @Override
        public ModelInterface convert(Cursor cursor) {
            BasicModel basic = new BasicModel();
            if (cursor != null) {
                int idIndex = cursor.getColumnIndex(KEY_TABLE_COLUMN_ID);
                // Uses the same missing-or-NULL-gives-0 rule as the string helper, written inline
                // because this converter has no int helper.
                basic.setId(idIndex < 0 || cursor.isNull(idIndex) ? 0 : cursor.getInt(idIndex));
                basic.setAccountID(getString(cursor, KEY_ACCOUNT_NUMBER));
                basic.setExtension(getString(cursor, KEY_ACCOUNT_EXTENSION));
                basic.setFirstName(getString(cursor, KEY_FIRST_NAME));
                basic.setLastName(getString(cursor, KEY_LAST_NAME));
                basic.setEmail(getString(cursor, KEY_EMAIL));
            }
            return basic;
        }

        @Override
        public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
            BasicModel basic = (BasicModel) model;
            // With no login there is no where clause, which the class comment says selects every
            // row.
            if (basic.getAccountID() == null) {
                return null;
            }
            // A null extension is bound as "", so a row stored with a NULL extension is not
            // matched by this clause again.
            return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_ACCOUNT_EXTENSION + " =?",
                    new String[]{basic.getAccountID(),
                            basic.getExtension() != null ? basic.getExtension() : ""});
        }

        private static String getString(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            // An index of -1 means the column is not in the projection, and null is returned
            // instead of reading it.
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }
    }
}
