/*
 * Postponed migration step that runs after all regular migration steps. It takes the active
 * account's number and stored server URL, sets up its dial plan from them, then replaces the
 * stored URL with the server from the current configuration. isReloginNeeded returns true, so
 * upgrading through this version makes the warden request a relogin.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;

class KazooApiAndRoamingMigration extends CommonKazooApiAndRoamingMigration implements PostponedMigrationProcedure {
    KazooApiAndRoamingMigration() {
    }

    @Override
    public void postponeMigrate(SQLiteDatabase db, int fromVersion) {
        updateServerUrlIfNeeded(db);
    }

    private void updateServerUrlIfNeeded(SQLiteDatabase db) {
        String url;
        String numberPart = null;
        Cursor cursor = null;
        try {
            // Only the first matching row is read, even when several are active, while the UPDATE
            // below rewrites the URL of every active row.
            cursor = db.rawQuery("SELECT account_number, account_url FROM account_table" +
                    " WHERE account_active =?", new String[]{"1"});
            if (cursor != null && cursor.moveToNext()) {
                url = cursor.getString(cursor.getColumnIndex("account_url"));
                numberPart = cursor.getString(cursor.getColumnIndex("account_number"));
            } else {
                url = null;
            }
        } finally {
            // The cursor is closed in finally, so it is released even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no active row, or with an empty number, both the dial plan setup and the URL
        // rewrite are skipped.
        if (!TextUtils.isEmpty(numberPart)) {
            // This call runs before the UPDATE because it needs the old URL read above, which the
            // UPDATE overwrites.
            MigrationUtils.setupDialplanForActiveAccount(url, numberPart);
            db.execSQL("UPDATE account_table SET account_url = ? WHERE account_active=1",
                    new Object[]{((IConfigurationManager) ServiceManager.getInstance().getManager("configuration"))
                            .getConfiguration().getServer()});
        }
    }

    @Override
    boolean isReloginNeeded() {
        return true;
    }
}
