/*
 * Holds the SQL for a one-column table of channel ids, with create and drop statements that do not
 * fail when repeated.
 */
package com.dortevik.android.asl.chat.models.tables

/**
 * Encapsulates notifications storage table definition and queries.
 *
 */
internal class ChatShownNotificationsTable {
    companion object {
        const val TABLE_NAME = "table_chat_notifications"
        const val KEY_CHANNEL_ID = "channel_id"

        const val CREATE_TABLE =
             "CREATE TABLE IF NOT EXISTS $TABLE_NAME ("+
                     "$KEY_CHANNEL_ID TEXT "+
                     ")"

        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
