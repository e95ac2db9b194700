package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Schema part of the move to the Kazoo API: the account row gets the Kazoo account, owner and
 * device ids and the time of the last roaming check.
 */
abstract class CommonKazooApiAndRoamingMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        DatabaseUtils.addColumnIfMissing(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_OWNER_ID,
                AccountTable.ALTER_TABLE_KAZOO_OWNER_ID);
        DatabaseUtils.addColumnIfMissing(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_DEVICE_ID,
                AccountTable.ALTER_TABLE_KAZOO_DEVICE_ID);
        DatabaseUtils.addColumnIfMissing(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_ROAMING_CHECK_TS,
                AccountTable.ALTER_TABLE_ACCOUNT_ROAMING_CHECK_TS);
        DatabaseUtils.addColumnIfMissing(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_ACCOUNT_ID,
                AccountTable.ALTER_TABLE_ACCOUNT_ACCOUNT_ID);
    }
}
