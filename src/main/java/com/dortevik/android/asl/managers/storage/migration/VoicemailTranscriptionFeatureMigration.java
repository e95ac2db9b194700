package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Voicemail transcription is read from the server with each voicemail, so no stored data changes; the step
 * only marks the version.
 */
class VoicemailTranscriptionFeatureMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        // nothing stored changes
    }
}
