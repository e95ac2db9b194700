package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.storage.EncryptionFailException;

/**
 * The part of an upgrade step that needs the final schema or other managers. It runs after every
 * migrate call of the upgrade.
 */
public interface PostponedMigrationProcedure {

    void postponeMigrate(SQLiteDatabase db, int oldVersion) throws EncryptionFailException;
}
