package com.dortevik.android.asl.managers.storage.migration;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.Constants;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Helpers shared by the upgrade steps.
 */
final class MigrationUtils {

    private static final String DIALPLAN_US = "US";
    private static final String DIALPLAN_CA = "CA";

    private MigrationUtils() {
    }

    /**
     * Rebuilds the configuration for the active account: the node comes from the server URL the
     * account was stored with (Production when unknown), the dialplan from its login (CA for a
     * Canadian number, US otherwise).
     */
    static void setupDialplanForActiveAccount(String url, String login) {
        String node = TextUtils.isEmpty(url) ? null : Constants.Nodes.fromUrl(url);
        if (TextUtils.isEmpty(node)) {
            node = Constants.Nodes.PROD;
        }
        String dialplan = getDialplanForLogin(login);
        ASLog.d("Migration - Use " + node + " node and " + dialplan + " dialplan for the active account.");
        IConfigurationManager configurationManager =
                (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
        configurationManager.updateConfiguration(configurationManager.getDefaultConfiguration(dialplan, node));
    }

    static String getDialplanForLogin(String login) {
        if (TextUtils.isEmpty(login)) {
            return DIALPLAN_US;
        }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String number = login.startsWith("+") ? login : "+" + login;
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, null);
            if (phoneUtil.isValidNumberForRegion(phoneNumber, DIALPLAN_CA)) {
                return DIALPLAN_CA;
            }
        } catch (NumberParseException e) {
            ASLog.w("Migration - could not recognize the dialplan of the login");
        }
        return DIALPLAN_US;
    }

    /**
     * Adds a column to a table unless the table is absent or already has it.
     */
    static void addColumn(SQLiteDatabase db, String table, String column, String alterStatement) {
        DatabaseUtils.addColumnIfMissing(db, table, column, alterStatement);
    }

    /**
     * Empties a table that only caches server data, so it is filled again in its new layout.
     */
    static void clearCacheTable(SQLiteDatabase db, String table) {
        if (DatabaseUtils.isTableExists(db, table)) {
            db.delete(table, null, null);
        }
    }
}
