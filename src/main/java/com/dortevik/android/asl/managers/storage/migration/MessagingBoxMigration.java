package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.MessagingBoxTables;

/**
 * Adds the tables of the messaging boxes and their owners.
 */
class MessagingBoxMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        db.execSQL(MessagingBoxTables.CREATE_TABLE_MESSAGE_BOX);
        db.execSQL(MessagingBoxTables.CREATE_TABLE_MESSAGE_BOX_OWNER);
    }
}
