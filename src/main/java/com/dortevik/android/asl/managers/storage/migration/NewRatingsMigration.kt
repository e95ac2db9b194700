/*
 * Resets call-rating state: zeros the ratings counter on every account row, turns call rating back
 * on in the configuration and removes the ratings-dialog and feedback preference keys. migrate is
 * empty, so this runs only through postponeMigrate.
 */
package com.dortevik.android.asl.managers.storage.migration

import android.database.sqlite.SQLiteDatabase

import com.dortevik.android.asl.config.managers.ConfigurationManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.ConfigurationModel

class NewRatingsMigration : MigrationProcedure(), PostponedMigrationProcedure {

    override fun postponeMigrate(db: SQLiteDatabase, oldVersion: Int) {
        // The UPDATE has no WHERE clause, so every account row, active or not, gets
        // ratings_counter '0'.
        db.execSQL("UPDATE account_table SET ratings_counter = '0'")

        // reset call ratings setting
        val configurationManager : ConfigurationManager = ServiceManager.getInstance().getManager("configuration") as ConfigurationManager
        // The configuration model is changed in place and then passed back to updateConfiguration
        // to store it.
        val configuration : ConfigurationModel = configurationManager.configuration
        configuration.setCallRating(true)
        configurationManager.updateConfiguration(configuration)

        val preferenceManager: IPreferenceManager = ServiceManager.getInstance().getManager("preference") as IPreferenceManager
        // The four key removals are grouped between startBatchMode and endBatchMode.
        preferenceManager.startBatchMode()
        preferenceManager.removeKey("key_ratings_dialog_ask_later")
        preferenceManager.removeKey("key_ratings_dialog_view_time")
        preferenceManager.removeKey("ratings_need_show")
        preferenceManager.removeKey("feedback_enabled")
        preferenceManager.endBatchMode()
    }

    override fun migrate(db: SQLiteDatabase, oldVersion: Int) {
        // All work is done in postponeMigrate
    }
}
