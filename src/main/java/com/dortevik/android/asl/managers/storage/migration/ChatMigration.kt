/*
 * When the Mattermost chat feature is enabled, rebuilds the chat media and chat channel tables
 * from scratch inside one transaction, so any stored chat rows are discarded; with the feature off
 * the database is left as it is.
 */
package com.dortevik.android.asl.managers.storage.migration

import android.database.sqlite.SQLiteDatabase

import com.dortevik.android.asl.appstate.featuretoggles.Feature

class ChatMigration : MigrationProcedure() {
    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        if (Feature.CHAT_MATTERMOST.isEnabled) {
            db.beginTransaction()
            // Dropping first means the CREATE TABLE IF NOT EXISTS statements below always build
            // fresh tables with the current columns, even if an older layout existed.
            db.execSQL("DROP TABLE IF EXISTS table_chat_media")
            db.execSQL("DROP TABLE IF EXISTS table_chat_channels")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_chat_media ("
                        + "media_id TEXT, "
                        + "media_file_uri TEXT, "
                        + "mime_type TEXT, "
                        + "media_type TEXT, "
                        + "last_access_timestamp INTEGER )")
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS table_chat_channels ("
                        + "channel_id TEXT, "
                        + "channel_is_direct INTEGER, "
                        + "last_message TEXT, "
                        + "last_media TEXT, "
                        + "last_sender_id TEXT, "
                        + "display_name TEXT, "
                        + "recipient_id TEXT, "
                        + "unread_count INTEGER, "
                        + "last_direction INTEGER, "
                        + "last_created_ts INTEGER )")
            // Marking success before endTransaction makes the drops and creates commit together.
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }
}
