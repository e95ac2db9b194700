package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Favorites moved to their own tables (personal contacts by lookup key, extensions by number). Those tables are
 * created by the storage on their first write, in the layout their converters write, so nothing is changed here.
 */
class FavoritesContactsMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        // the new favorites tables are created on first write
    }
}
