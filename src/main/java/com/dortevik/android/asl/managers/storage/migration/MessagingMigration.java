/*
 * Adds two account columns and creates the DIDs table; each statement tolerates its target already
 * existing, so running the step again does not fail.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;
import com.dortevik.android.asl.managers.storage.tables.DidsTable;

/**
 * Adds the account's messaging DID and its status, and the table of the account's DIDs.
 */
class MessagingMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_MESSAGING_DID, AccountTable.ALTER_TABLE_ACCOUNT_MESSAGING_DID);
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_MESSAGING_DID_STATUS, AccountTable.ALTER_TABLE_ACCOUNT_MESSAGING_DID_STATUS);
        // IF NOT EXISTS only skips creation, so an existing DIDs table keeps its old layout.
        db.execSQL(DidsTable.CREATE_TABLE_DIDS);
    }
}
