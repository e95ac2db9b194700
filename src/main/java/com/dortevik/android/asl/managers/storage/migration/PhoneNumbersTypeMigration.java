package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the number type (direct or fax) to the stored phone numbers of the account; existing numbers get type 0.
 */
class PhoneNumbersTypeMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.addColumn(db, "direct_numbers_table", "number_type",
                "ALTER TABLE direct_numbers_table ADD COLUMN number_type INTEGER DEFAULT 0;");
    }
}
