/*
 * When the Mattermost chat feature is enabled, recreates the chat notifications table, which holds
 * only channel ids, inside a transaction; existing rows are discarded.
 */
package com.dortevik.android.asl.managers.storage.migration

import android.database.sqlite.SQLiteDatabase

import com.dortevik.android.asl.appstate.featuretoggles.Feature

class ChatNotificationsStorageMigration : MigrationProcedure() {
    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        if (Feature.CHAT_MATTERMOST.isEnabled) {
            db.beginTransaction()
            // Dropping first guarantees the table has exactly the single channel_id column.
            db.execSQL("DROP TABLE IF EXISTS table_chat_notifications")
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS table_chat_notifications ("
                            + "channel_id TEXT )")
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }
}
