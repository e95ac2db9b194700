/*
 * Holds the channel table's SQL name, column names and create and drop statements as compile-time
 * constants in a companion object, so storage code reads them without creating an instance.
 */
package com.dortevik.android.asl.chat.models.tables

/**
 * Encapsulates channels storage table definition and queries.
 *
 */
internal class ChatChannelsTable {
    companion object {
        const val TABLE_NAME = "table_chat_channels"
        const val KEY_CHANNEL_ID = "channel_id"
        const val KEY_RECIPIENT_ID = "recipient_id"
        const val KEY_DISPLAY_NAME = "display_name"
        const val KEY_LAST_MESSAGE = "last_message"
        const val KEY_LAST_MEDIA = "last_media"
        const val KEY_LAST_SENDER_ID = "last_sender_id"
        const val KEY_UNREAD_COUNT = "unread_count"
        const val KEY_LAST_DIRECTION = "last_direction"
        const val KEY_LAST_CREATED_TS = "last_created_ts"
        const val KEY_IS_DIRECT_CHANNEL = "channel_is_direct"

        /**
         * No primary key or unique constraint is declared, so the table itself allows several rows
         * with the same channel_id. The create statement lists its columns in a different order
         * from the constants above.
         */
        const val CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME ("+
                    "$KEY_CHANNEL_ID TEXT, "+
                    "$KEY_IS_DIRECT_CHANNEL INTEGER, "+
                    "$KEY_LAST_MESSAGE TEXT, "+
                    "$KEY_LAST_MEDIA TEXT, "+
                    "$KEY_LAST_SENDER_ID TEXT, "+
                    "$KEY_DISPLAY_NAME TEXT, "+
                    "$KEY_RECIPIENT_ID TEXT, "+
                    "$KEY_UNREAD_COUNT INTEGER, "+
                    "$KEY_LAST_DIRECTION INTEGER, "+
                    "$KEY_LAST_CREATED_TS INTEGER "+
                    ")"

        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
