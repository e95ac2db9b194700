package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.tables.ExtensionNumbersTable;

/**
 * Extension numbers tell fax numbers apart: adds the flag, existing numbers are not fax numbers.
 */
class ExtensionPhoneNumbersMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, ExtensionNumbersTable.TABLE_EXTENSION_NUMBERS,
                ExtensionNumbersTable.KEY_IS_FAX_NUMBER, ExtensionNumbersTable.ALTER_TABLE_IS_FAX_NUMBER);
    }
}
