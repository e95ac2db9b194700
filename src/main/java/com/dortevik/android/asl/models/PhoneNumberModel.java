/*
 * Represents one number of the company account and maps it to and from the direct numbers table
 * through the nested Converter. convert(ModelInterface) writes the login, the assignment filter,
 * the number and the type, storing a null type as DIRECT. convert(Cursor) rebuilds a model,
 * turning missing or NULL columns into null strings and 0. createWhereAndArgs matches a row by
 * login and number, so one login holds one row per number.
 */
package com.dortevik.android.asl.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;

/**
 * A phone number of the company account, assigned to an extension, as kept in the direct numbers
 * table. accountNumbersFilter holds what the number is assigned to (the extension's owner id), so
 * numbers of the current user can be told from the rest of the company's.
 */
public class PhoneNumberModel implements ModelInterface {

    public static final String TABLE_DIRECT_NUMBERS = "direct_numbers_table";
    public static final String KEY_TABLE_COLUMN_ID = "table_column_id";
    public static final String KEY_ACCOUNT_NUMBER = "account_number";
    public static final String KEY_ACCOUNT_EXTENSION = "account_extension";
    public static final String KEY_DIRECT_NUMBER = "direct_number";
    public static final String KEY_NUMBER_TYPE = "number_type";

    /**
     * Kind of number. The value is what the table stores.
     */
    public enum NumberType {
        DIRECT(0),
        FAX(1);

        private final int value;

        NumberType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give DIRECT, the kind stored before fax numbers existed.
         */
        public static NumberType fromInteger(int value) {
            // Only a stored 1 reads as FAX; 0, a NULL column read as 0, or any other value gives
            // DIRECT.
            return value == FAX.value ? FAX : DIRECT;
        }
    }

    private int id;
    private String accountLogin;
    /**
     * Stored in the account_extension column.
     */
    private String accountNumbersFilter;
    private String phoneNumber;
    /**
     * The default DIRECT matches what Converter writes for a null type.
     */
    private NumberType type = NumberType.DIRECT;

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
        return "direct_numbers";
    }

    @Override
    public String getDbTable() {
        return TABLE_DIRECT_NUMBERS;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        return new Converter();
    }

    public String getAccountLogin() {
        return accountLogin;
    }

    public void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }

    public String getAccountNumbersFilter() {
        return accountNumbersFilter;
    }

    public void setAccountNumbersFilter(String accountNumbersFilter) {
        this.accountNumbersFilter = accountNumbersFilter;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public NumberType getType() {
        return type;
    }

    public void setType(NumberType type) {
        this.type = type;
    }

    /**
     * If the type was set to null, both isDirectNumber and isFaxNumber return false.
     */
    public boolean isDirectNumber() {
        return type == NumberType.DIRECT;
    }

    public boolean isFaxNumber() {
        return type == NumberType.FAX;
    }

    /**
     * Maps a PhoneNumberModel to a row of the direct numbers table. A row is identified by login
     * and number; a model without a login selects every row.
     */
    public static class Converter implements IDbModelConverter {

        @Override
        public ContentValues convert(ModelInterface model) {
            PhoneNumberModel number = (PhoneNumberModel) model;
            ContentValues values = new ContentValues();
            values.put(KEY_ACCOUNT_NUMBER, number.getAccountLogin());
            // The assignment filter, not an extension of the signed-in user, is what fills
            // account_extension.
            values.put(KEY_ACCOUNT_EXTENSION, number.getAccountNumbersFilter());
            values.put(KEY_DIRECT_NUMBER, number.getPhoneNumber());
            NumberType type = number.getType();
            // A null type is written as 0, so reading it back yields DIRECT.
            values.put(KEY_NUMBER_TYPE, (type != null ? type : NumberType.DIRECT).getValue());
            return values;
        }

        @Override
        public ModelInterface convert(Cursor cursor) {
            PhoneNumberModel number = new PhoneNumberModel();
            if (cursor != null) {
                // A missing or NULL id column reads as 0, the same id a model built in code has.
                number.setId(getInt(cursor, KEY_TABLE_COLUMN_ID));
                number.setAccountLogin(getString(cursor, KEY_ACCOUNT_NUMBER));
                number.setAccountNumbersFilter(getString(cursor, KEY_ACCOUNT_EXTENSION));
                number.setPhoneNumber(getString(cursor, KEY_DIRECT_NUMBER));
                // A NULL or missing number_type reads as 0 and becomes DIRECT.
                number.setType(NumberType.fromInteger(getInt(cursor, KEY_NUMBER_TYPE)));
            }
            return number;
        }

        @Override
        public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
            PhoneNumberModel number = (PhoneNumberModel) model;
            // With no login there is no where clause, which the class comment says selects every
            // row.
            if (number.getAccountLogin() == null) {
                return null;
            }
            // A null number is bound as "", so it never matches a row whose direct_number is SQL
            // NULL.
            return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_DIRECT_NUMBER + " =?",
                    new String[]{number.getAccountLogin(),
                            number.getPhoneNumber() != null ? number.getPhoneNumber() : ""});
        }

        private static String getString(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }

        private static int getInt(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            // The one default of 0 serves both the id and the type column.
            return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
        }
    }
}
