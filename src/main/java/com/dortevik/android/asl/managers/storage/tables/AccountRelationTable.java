package com.dortevik.android.asl.managers.storage.tables;

/**
 * Base of the tables whose rows belong to an account. Such rows carry the account's login and
 * extension, which the account's data is selected and renamed by.
 */
public class AccountRelationTable {

    public static final String KEY_TABLE_COLUMN_ID = "table_column_id";
    public static final String KEY_ACCOUNT_NUMBER = "account_number";
    public static final String KEY_ACCOUNT_EXTENSION = "account_extension";

    /**
     * Leading columns of an account-related table: row id, login and extension.
     */
    public static final String ACCOUNT_RELATION_COLUMNS = KEY_TABLE_COLUMN_ID + " integer primary key AUTOINCREMENT, "
            + KEY_ACCOUNT_NUMBER + " TEXT, "
            + KEY_ACCOUNT_EXTENSION + " TEXT";

    public AccountRelationTable() {
    }
}
