package com.dortevik.android.asl.managers.storage.tables;

/**
 * Phone numbers assigned to the company's extensions, stored per account login.
 */
public class ExtensionNumbersTable extends AccountRelationTable {

    public static final String TABLE_EXTENSION_NUMBERS = "extension_phone_number_table";
    public static final String KEY_EXTENSION = "extension";
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_IS_FAX_NUMBER = "is_fax_number";

    public static final String CREATE_TABLE_EXTENSION_NUMBERS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EXTENSION_NUMBERS + " (" + ACCOUNT_RELATION_COLUMNS
            + ", " + KEY_EXTENSION + " TEXT"
            + ", " + KEY_PHONE_NUMBER + " TEXT"
            + ", " + KEY_IS_FAX_NUMBER + " INTEGER DEFAULT 0);";

    /**
     * Brings a table made before fax numbers were told apart up to date; existing rows are not fax
     * numbers.
     */
    public static final String ALTER_TABLE_IS_FAX_NUMBER = "ALTER TABLE " + TABLE_EXTENSION_NUMBERS
            + " ADD COLUMN " + KEY_IS_FAX_NUMBER + " INTEGER DEFAULT 0;";
}
