package com.dortevik.android.asl.managers.storage.migration;

/**
 * Base of the step that moves stored credentials from RSA to AES encryption. It runs entirely in
 * the postponed phase and remembers the version the upgrade started from.
 */
public abstract class AbsRsa2AesMigration extends MigrationProcedure implements PostponedMigrationProcedure {

    /**
     * The version the upgrade started from, set before the step runs.
     */
    protected int mMigratingFromVersion;
}
