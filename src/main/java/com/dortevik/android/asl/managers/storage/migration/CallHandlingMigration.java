/*
 * Runs two MigrationUtils.addColumn calls on the account table, each given the column name and the
 * ALTER statement that creates it.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the call screening and ring-in-order settings of the account.
 */
class CallHandlingMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_CALL_SCREENING_ENABLED, AccountTable.ALTER_TABLE_ACCOUNT_CALL_SCREENING);
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_RING_DEVICES_SPECIFIC_ORDER_ENABLED, AccountTable.ALTER_TABLE_ACCOUNT_RING_DEVICES_SPECIFIC_ORDER);
    }
}
