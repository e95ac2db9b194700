package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the account's call park prefix; existing accounts get the default 41.
 */
class CallParkPrefixMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_CALL_PARK_PREFIX, AccountTable.ALTER_TABLE_ACCOUNT_CALL_PARK_PREFIX);
    }
}
