package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;

/**
 * Voicemails are now read from the Kazoo voicemail boxes. The sync marks and the new-voicemail
 * count of the old source are dropped, so the first sync reads every box in full.
 */
class KazooVoicemailMigration extends MigrationProcedure implements PostponedMigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        // All work is done in postponeMigrate
    }

    @Override
    public void postponeMigrate(SQLiteDatabase db, int oldVersion) {
        IPreferenceManager preferenceManager =
                (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
        preferenceManager.startBatchMode();
        preferenceManager.removeKey(IPreferenceManager.KEY_LAST_VOICEMAILS_SYNC_TIME);
        preferenceManager.removeKey(IPreferenceManager.KEY_LAST_VOICEMAILS_VIEWED_TIME);
        preferenceManager.removeKey(IPreferenceManager.KEY_NEW_VOICEMAILS_COUNT);
        preferenceManager.endBatchMode();
    }
}
