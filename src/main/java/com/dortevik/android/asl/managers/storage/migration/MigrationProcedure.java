package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One database upgrade step, registered in MigrationWarden under the version it brings the
 * database to. migrate runs inside the upgrade, in version order; steps that also implement
 * PostponedMigrationProcedure get a second call once every schema step has run.
 */
public abstract class MigrationProcedure {

    /**
     * Changes the schema or data. oldVersion is the version the upgrade started from.
     */
    abstract void migrate(SQLiteDatabase db, int oldVersion);

    /**
     * Whether the user has to log in again after crossing this step.
     */
    boolean isReloginNeeded() {
        return false;
    }
}
