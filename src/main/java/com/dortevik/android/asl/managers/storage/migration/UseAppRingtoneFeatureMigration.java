package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the account's choice of the app's own ringtone, off for existing accounts.
 */
class UseAppRingtoneFeatureMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_USE_APP_RINGTONE, AccountTable.ALTER_TABLE_ACCOUNT_USE_APP_RINGTONE);
    }
}
