/*
 * A single schema step that adds the tenant column to the account table, skipped when the column
 * is already present.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Adds the account's tenant.
 */
class TenantMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_TENANT, AccountTable.ALTER_TABLE_ACCOUNT_TENANT_DEFINED);
    }
}
