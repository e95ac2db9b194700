package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the account's call recording availability, not available until the server says otherwise.
 */
class CallRecordingMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_CALL_RECORDING_STATUS, AccountTable.ALTER_TABLE_ACCOUNT_CALL_RECORDING_STATUS);
    }
}
