package com.dortevik.android.asl.managers.storage.tables;

/**
 * Messaging notifications currently shown, one row per message, keyed by box, thread and type.
 */
public class MessagingNotificationsTable {

    public static final String TABLE_MESSAGING_NOTIFICATIONS = "messaging_notifications_table";
    public static final String KEY_ID = "table_column_id";
    public static final String KEY_BOX_ID = "box_id";
    /** The thread identifier: the remote number(s) of the thread. */
    public static final String KEY_PHONE_NUMBER = "phone_number";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_TEXT = "text";
    public static final String KEY_IS_MEDIA = "is_media";
    public static final String KEY_FROM_NUMBER = "from_number";

    public static final String CREATE_TABLE_MESSAGING_NOTIFICATIONS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MESSAGING_NOTIFICATIONS + " (" + KEY_ID + " integer primary key AUTOINCREMENT"
            + ", " + KEY_BOX_ID + " TEXT"
            + ", " + KEY_PHONE_NUMBER + " TEXT"
            + ", " + KEY_TYPE + " TEXT"
            + ", " + KEY_MSG_ID + " TEXT"
            + ", " + KEY_TEXT + " TEXT"
            + ", " + KEY_IS_MEDIA + " INTEGER"
            + ", " + KEY_FROM_NUMBER + " TEXT);";

    /**
     * Adds the sender column to a table made before notifications named their sender.
     */
    public static final String ALTER_TABLE_FROM_NUMBER = "ALTER TABLE " + TABLE_MESSAGING_NOTIFICATIONS
            + " ADD COLUMN " + KEY_FROM_NUMBER + " TEXT;";
}
