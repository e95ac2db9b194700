/*
 * One schema step adds two account columns.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the single-sign-on flag and the selected role of the account.
 */
class LoginSsoMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        // The two calls are independent: each checks its own column before altering, so one column
        // already being present does not stop the other from being added.
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_ROLE_ID, AccountTable.ALTER_TABLE_ACCOUNT_ROLE_ID);
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_SSO, AccountTable.ALTER_TABLE_ACCOUNT_SSO);
    }
}
