/*
 * Creates the tables for per-account fax read state and for loaded fax boxes; IF NOT EXISTS leaves
 * existing tables and their rows untouched when run again.
 */
package com.dortevik.android.asl.managers.storage.migration

import android.database.sqlite.SQLiteDatabase

class ReadFaxesMigration : MigrationProcedure() {

    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_faxes ("
            + "table_column_id integer primary key AUTOINCREMENT, "
            + "account_number TEXT, "
            + "account_extension TEXT, "
            + "fax_id TEXT, "
            + "fax_is_unread INTEGER )")

        db.execSQL("CREATE TABLE IF NOT EXISTS table_loaded_fax_boxes ("
            + "table_column_id integer primary key AUTOINCREMENT, "
            + "account_number TEXT, "
            + "account_extension TEXT, "
            + "fax_box_id TEXT )")
    }
}
