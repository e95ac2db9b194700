package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.bookcontacts.db.BookContactsTable;

/**
 * Adds the table of the account's phone book contacts.
 */
class PhoneBookContactsMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        db.execSQL(BookContactsTable.CREATE_TABLE_BOOK_CONTACTS);
    }
}
