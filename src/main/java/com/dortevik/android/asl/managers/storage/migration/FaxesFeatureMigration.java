/*
 * One schema step adds a column to the account table; existing rows take the default set by the
 * alter statement.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the account's faxes flag.
 */
class FaxesFeatureMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        // The helper skips the alter when the column is already there, so running the step again
        // does not fail.
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_IS_FAXES_ENABLED, AccountTable.ALTER_TABLE_ACCOUNT_FAXES);
    }
}
