package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.tables.AccountTable;

/**
 * Rebuilds the account table in its version 3 layout, which adds the pick-up time, onboarding and
 * cellular-flow flags. Accounts already in use are marked as past onboarding and are shown the new
 * cellular flow.
 */
class NewCellular2Migration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        if (!DatabaseUtils.isTableExists(db, AccountTable.TABLE_ACCOUNT)) {
            db.execSQL(AccountTable.CREATE_TABLE_ACCOUNT_V3);
            return;
        }
        // The copy below reads these columns, which older tables may lack.
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_RATINGS_COUNTER,
                AccountTable.ALTER_TABLE_ACCOUNT_RATINGS_COUNTER);
        MigrationUtils.addColumn(db, AccountTable.TABLE_ACCOUNT, AccountTable.KEY_ACCOUNT_IS_PICKUP_TIME_DEFINED,
                AccountTable.ALTER_TABLE_ACCOUNT_PICKUP_TIME_DEFINED);

        db.beginTransaction();
        try {
            db.execSQL(AccountTable.CREATE_TMP_TABLE);
            db.execSQL(AccountTable.COPY_ACCOUNT_TABLE_TO_TMP);
            db.execSQL(AccountTable.DROP_ACCOUNT_TABLE);
            db.execSQL(AccountTable.CREATE_TABLE_ACCOUNT_V3);
            db.execSQL(AccountTable.COPY_TMP_TO_ACCOUNT_TABLE);
            db.execSQL(AccountTable.DROP_TMP_TABLE);
            db.execSQL(AccountTable.UPDATE_ONBOARDING_FOR_EXISTING_ACCOUNTS);
            db.execSQL(AccountTable.UPDATE_CELL_FLOW_FOR_EXISTING_ACCOUNTS);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
