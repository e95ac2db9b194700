package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.MessagingNotificationsTable;

/**
 * Messaging notifications name their sender: adds the sender's number to the stored notifications.
 */
class MessagingSendersNameMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, MessagingNotificationsTable.TABLE_MESSAGING_NOTIFICATIONS,
                MessagingNotificationsTable.KEY_FROM_NUMBER, MessagingNotificationsTable.ALTER_TABLE_FROM_NUMBER);
    }
}
