/*
 * Holds the SQL names and create statements for two account-related tables. The box table has one
 * row per box. The owner table has one row per box and owner pair, linked to its box by box id.
 * Both tables begin with the shared account columns, and each box row also keeps its owners as one
 * joined string.
 */
package com.dortevik.android.asl.managers.storage.tables;

/**
 * Messaging (SMS) boxes the account can use, and the users owning each box.
 */
public class MessagingBoxTables extends AccountRelationTable {

    public static final String TABLE_MESSAGE_BOX = "message_box_table";
    public static final String KEY_BOX_ID = "box_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    /**
     * The flags are INTEGER columns because SQLite has no boolean type.
     */
    public static final String KEY_IS_SHARED = "is_shared";
    public static final String KEY_IS_MESSAGE_ALERTS = "is_message_alerts";
    public static final String KEY_IS_COWORKERS_ALERTS = "is_coworkers_alerts";
    /** Owner ids joined with OWNERS_SEPARATOR. */
    public static final String KEY_OWNERS = "owners";
    public static final String OWNERS_SEPARATOR = ",";

    /**
     * The box flags and the joined owner string follow the account columns; IF NOT EXISTS leaves
     * an existing table's layout unchanged.
     */
    public static final String CREATE_TABLE_MESSAGE_BOX = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_BOX
            + " (" + ACCOUNT_RELATION_COLUMNS
            + ", " + KEY_BOX_ID + " TEXT"
            + ", " + KEY_NAME + " TEXT"
            + ", " + KEY_NUMBER + " TEXT"
            + ", " + KEY_IS_SHARED + " INTEGER"
            + ", " + KEY_IS_MESSAGE_ALERTS + " INTEGER"
            + ", " + KEY_IS_COWORKERS_ALERTS + " INTEGER"
            + ", " + KEY_OWNERS + " TEXT);";

    public static final String TABLE_MESSAGE_BOX_OWNER = "message_box_owner_table";
    public static final String KEY_OWNER_ID = "owner_id";

    public static final String CREATE_TABLE_MESSAGE_BOX_OWNER = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_BOX_OWNER
            + " (" + ACCOUNT_RELATION_COLUMNS
            + ", " + KEY_BOX_ID + " TEXT"
            + ", " + KEY_OWNER_ID + " TEXT);";
}
