package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Voicemail boxes gained a type (own or shared). The stored boxes only cache the server's list, so they are dropped and
 * loaded again in the new layout.
 */
class SharedVmBoxTypeMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        MigrationUtils.clearCacheTable(db, "vmboxes_table");
    }
}
