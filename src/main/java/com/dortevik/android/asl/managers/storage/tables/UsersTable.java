/*
 * Names the columns of the users table and builds its create statement: the shared account
 * columns, then one column per user field. IF NOT EXISTS lets UsersDevicesMigration run the
 * statement against a database that may already have the table.
 */
package com.dortevik.android.asl.managers.storage.tables;

/**
 * The users of the company account, as listed by the server, per account login.
 */
public class UsersTable extends AccountRelationTable {

    public static final String TABLE_USERS = "users_table";
    /**
     * user_id is an ordinary TEXT column, not the key; the primary key is the shared
     * table_column_id.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PRESENCE_ID = "presence_id";
    public static final String KEY_PHOTO = "photo";
    public static final String KEY_REVISION = "revision";
    public static final String KEY_DO_NOT_DISTURB = "do_not_disturb";

    /**
     * Photo and do-not-disturb are INTEGER columns; every other user field is TEXT.
     */
    public static final String CREATE_TABLE_USERS = "CREATE TABLE IF NOT EXISTS " + TABLE_USERS
            + " (" + ACCOUNT_RELATION_COLUMNS
            + ", " + KEY_USER_ID + " TEXT"
            + ", " + KEY_FIRST_NAME + " TEXT"
            + ", " + KEY_LAST_NAME + " TEXT"
            + ", " + KEY_USERNAME + " TEXT"
            + ", " + KEY_PRESENCE_ID + " TEXT"
            + ", " + KEY_PHOTO + " INTEGER"
            + ", " + KEY_REVISION + " TEXT"
            + ", " + KEY_DO_NOT_DISTURB + " INTEGER);";
}
