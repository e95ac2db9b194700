/*
 * Runs one MigrationUtils.addColumn call that adds the device do-not-disturb column to the account
 * table through its ALTER statement.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the device's do-not-disturb state.
 */
class DoNotDisturbFeatureMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_DEVICE_DO_NOT_DISTURB_STATE, AccountTable.ALTER_TABLE_ACCOUNT_DO_NOT_DISTURB_STATE);
    }
}
