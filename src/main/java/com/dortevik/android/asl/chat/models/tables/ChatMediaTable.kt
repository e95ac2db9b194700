/*
 * Holds the media table's SQL name, column names and create and drop statements as compile-time
 * constants, read through the companion object without an instance.
 */
package com.dortevik.android.asl.chat.models.tables

/**
 *  Encapsulates media storage table definition and queries.
 */
internal class ChatMediaTable {
    companion object {
        const val TABLE_NAME = "table_chat_media"
        const val KEY_MEDIA_ID = "media_id"
        const val KEY_MEDIA_FILE_URI = "media_file_uri"
        const val KEY_MIME_TYPE = "mime_type"
        const val KEY_MEDIA_TYPE = "media_type"
        const val KEY_LAST_ACCESS_TIMESTAMP = "last_access_timestamp"

        /**
         * No key or unique constraint is declared, so several rows may share one media_id. The
         * last access time is stored as an INTEGER.
         */
        const val CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                    "$KEY_MEDIA_ID TEXT, " +
                    "$KEY_MEDIA_FILE_URI TEXT, " +
                    "$KEY_MIME_TYPE TEXT, " +
                    "$KEY_MEDIA_TYPE TEXT, " +
                    "$KEY_LAST_ACCESS_TIMESTAMP INTEGER " +
                    ")"

        const val DROP_TABLE = "DROP TABLE IF EXISTS $TABLE_NAME"
    }
}
