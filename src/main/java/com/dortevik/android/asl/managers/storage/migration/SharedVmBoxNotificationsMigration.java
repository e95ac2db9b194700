package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the table of the voicemail boxes whose new-voicemail notification is shown.
 */
class SharedVmBoxNotificationsMigration extends MigrationProcedure {

    @Override
    void migrate(SQLiteDatabase db, int oldVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_voicemails_notifications ("
                + "table_column_id integer primary key AUTOINCREMENT, "
                + "vm_box_id TEXT )");
    }
}
