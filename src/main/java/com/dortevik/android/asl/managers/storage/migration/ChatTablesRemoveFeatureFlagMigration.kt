package com.dortevik.android.asl.managers.storage.migration

import android.database.sqlite.SQLiteDatabase

// This is a copy of the ChatMigration.kt migration. The ChatMigration.kt checks the chat feature flag in order to create or delete the chat tables.
// This class creates all tables for chat functionality without the feature flag check and without dropping existing tables.
internal class ChatTablesRemoveFeatureFlagMigration : MigrationProcedure() {
    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {

        // IF NOT EXISTS keeps tables and rows made earlier by ChatMigration. An existing table
        // keeps its own columns even where they differ from these.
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

        // Column lists here must match ChatMigration and ChatNotificationsStorageMigration, or the
        // two paths would build different tables.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS table_chat_notifications ("
                    + "channel_id TEXT )")

    }
}
