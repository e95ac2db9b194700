package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.MessagingNotificationsTable;

/**
 * Adds the table of the messaging notifications being shown.
 */
class MessagingNotificationMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        db.execSQL(MessagingNotificationsTable.CREATE_TABLE_MESSAGING_NOTIFICATIONS);
    }
}
