/*
 * Creates the users table in the layout of UsersTable.CREATE_TABLE_USERS, and keeps an existing
 * table unchanged.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.UsersTable;

/**
 * Adds the table of the company's users.
 */
class UsersDevicesMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        db.execSQL(UsersTable.CREATE_TABLE_USERS);
    }
}
