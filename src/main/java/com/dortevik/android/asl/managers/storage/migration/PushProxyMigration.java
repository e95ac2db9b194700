package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;

/**
 * Pushes now reach the device through the configured push token proxy. The registration mark is
 * dropped so the device registers with the proxy again.
 */
class PushProxyMigration extends MigrationProcedure implements PostponedMigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        // All work is done in postponeMigrate
    }

    @Override
    public void postponeMigrate(SQLiteDatabase db, int oldVersion) {
        IPreferenceManager preferenceManager =
                (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
        preferenceManager.removeKey(IPreferenceManager.KEY_IS_PUSH_PROXY_REGISTERED);
    }
}
