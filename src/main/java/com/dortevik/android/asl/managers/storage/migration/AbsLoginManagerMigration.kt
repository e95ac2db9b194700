/*
 * Copies the login client version from its old preference key to the key
 * login_manager_client_version; the database and the old version number passed to migrate are not
 * used.
 */
package com.dortevik.android.asl.managers.storage.migration

import android.database.sqlite.SQLiteDatabase

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager

/**
 * A simple application database migration routine.
 * Moves the login client version to its new preference key.
 */
class AbsLoginManagerMigration : MigrationProcedure() {
    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        val manager: IPreferenceManager = ServiceManager.getInstance()
                .getManager("preference") as IPreferenceManager
        // The old key is read with a null default and is not removed, so any stored value ends up
        // under both keys.
        manager.putString(
                "login_manager_client_version",
                manager.getString(OLD_KEY_LOGIN_MANAGER_CLIENT_VERSION, null)
        )
    }

    companion object {
        private const val OLD_KEY_LOGIN_MANAGER_CLIENT_VERSION = "com.dortevik.android.asl.managers.AbsLoginManager.KEY_LOGIN_CLIENT_VERSION"
    }
}
