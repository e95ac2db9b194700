package com.dortevik.android.asl.managers.storage.migration

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.storage.EncryptionFailException

/**
 * Marks the onboarding permissions pop-up as already shown when there is an active account
 * in "account_table", so existing users don't see the pop-up after upgrading.
 */
class OnboardingPermissionsMigration : MigrationProcedure(), PostponedMigrationProcedure {

    @Throws(EncryptionFailException::class)
    override fun postponeMigrate(db: SQLiteDatabase, oldVersion: Int) {
        checkNeedShowOnboardingPermissions(db)
    }

    /**
     * Runs from postponeMigrate, so the account table is read there and not in migrate.
     */
    private fun checkNeedShowOnboardingPermissions(db: SQLiteDatabase) {
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery("SELECT * FROM account_table" +
                    " WHERE account_active =?", arrayOf("1"))
            // One active account row is enough. Installs with no active account still get the
            // pop-up.
            if (cursor != null && cursor.moveToNext()) {
                val configurationManager: IConfigurationManager = ServiceManager.getInstance()
                        .getManager("configuration") as IConfigurationManager
                // Only the configuration is changed. Nothing in "account_table" is written.
                configurationManager.setOnboardingPermissionsShown()
            }
        } finally {
            cursor?.close()
        }
    }

    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        // All work is done in postponeMigrate
    }
}
