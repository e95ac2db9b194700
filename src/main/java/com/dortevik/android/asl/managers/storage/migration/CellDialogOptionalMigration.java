package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the flag that makes the cellular dialog optional; existing accounts still see it.
 */
class CellDialogOptionalMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_NEED_SHOW_CELL_DIALOG, AccountTable.ALTER_TABLE_ACCOUNT_NEED_TO_SHOW_DIALOG);
    }
}
