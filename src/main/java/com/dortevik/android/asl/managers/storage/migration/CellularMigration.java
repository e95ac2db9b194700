/*
 * Runs one MigrationUtils.addColumn call on the account table with the cellular status column and
 * its ALTER statement.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the account's cellular calling availability.
 */
class CellularMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_CELLULAR_STATUS, AccountTable.ALTER_TABLE_ACCOUNT_CELLULAR);
    }
}
