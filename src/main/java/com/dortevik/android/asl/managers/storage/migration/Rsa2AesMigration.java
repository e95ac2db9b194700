/*
 * Moves stored account credentials from their current encryption type to AES, and, when migrating
 * from version 3 or later, gives logins without a leading "1" that prefix. postponeMigrate records
 * the source version and runs executeMigration. That method reads account_table, re-encrypts each
 * account's passwords in memory, then writes them back in one transaction while renaming
 * account_number across ALL_TABLES. Only after that commit succeeds does it re-encrypt the web
 * token of the first active account and rebuild the configuration from that account's dialplan and
 * node. mMigratingFromVersion is the shared state read by getNewLogin and
 * storeReencryptedAccounts, so it must be set before either runs.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.dortevik.android.asl.managers.EncryptionManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.crypto.EncryptionType;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class Rsa2AesMigration extends AbsRsa2AesMigration {

    /**
     * One account row after re-encryption, keeping the old login so the original rows can still be
     * found by it.
     */
    private class ReencryptedAccount {
        private String oldLogin;
        private String login;
        private String extension;
        private String password;
        private String sipPassword;
        private String oomaUrl;
        private boolean isActive;

        /**
         * The parameter order is login then oldLogin, so callers pass the new login first.
         */
        private ReencryptedAccount(String login, String oldLogin, String extension, String password, String sipPassword, String oomaUrl, boolean isActive) {
            this.login = login;
            this.oldLogin = oldLogin;
            this.extension = extension;
            this.password = password;
            this.sipPassword = sipPassword;
            this.oomaUrl = oomaUrl;
            this.isActive = isActive;
        }
    }

    /**
     * A non-empty preference under this key is taken to mean a user is logged in.
     */
    private static final String KEY_LOGIN_MANAGER_CLIENT_VERSION = "com.dortevik.android.asl.managers.LoginManager.KEY_LOGIN_CLIENT_VERSION";
    /**
     * Tables renamed or purged by account_number; account_table is absent, so its own row is
     * handled separately in storeReencryptedAccounts.
     */
    private static final String[] ALL_TABLES = {
            "advanced_table",
            "basic_table",
            "cellular",
            "device_table",
            "direct_numbers_table",
            "extension_table",
            "blacklist_entries_table",
            "blacklist_table",
            "callforwarding_table",
            "calllogs_table",
            "favorite_table",
            "privacy_table",
            "system_table",
            "voicemail_prefs_table",
            "voicemail_table"
    };

    /**
     * The version is stored before migrating because login rewriting and cleanup both depend on
     * it; an EncryptionFailException from re-encryption reaches the caller.
     */
    @Override
    public void postponeMigrate(SQLiteDatabase db, int fromVersion) throws EncryptionFailException {
        mMigratingFromVersion = fromVersion;
        executeMigration(db);
    }

    /**
     * Left empty so that all work runs through postponeMigrate instead.
     */
    @Override
    void migrate(SQLiteDatabase db, int fromVersion) {
        // No migration needed cause postponed
    }

    private void executeMigration(SQLiteDatabase db) throws EncryptionFailException {
        EncryptionManager encryptionManager = (EncryptionManager) ServiceManager.getInstance().getManager("key_store");
        EncryptionType encryptionType = encryptionManager.getStoredEncryptionType();

        // A missing stored type is treated as RSA, and this becomes the source type for every
        // password and token re-encrypted below.
        encryptionType = encryptionType == null ? EncryptionType.RSA : encryptionType;

        String[] dataColumns = {
                "account_number",
                "account_extension",
                "account_password",
                "account_sip_password",
                "account_url",
                "account_active"
        };

        Cursor accountsStored = null;
        final List<ReencryptedAccount> reencryptedAccounts;
        // Every account is re-encrypted before any row is written, so an encryption failure throws
        // here with the database still unchanged; the finally block still closes the cursor.
        try {
            accountsStored = db.query("account_table", dataColumns, null, null, null, null, null);
            reencryptedAccounts = reencryptPasswordDataInCursor(accountsStored, encryptionManager, encryptionType);
        }
        finally {
            if (accountsStored != null) {
                accountsStored.close();
            }
        }

        // The token and configuration are touched only when the database commit succeeded.
        final boolean success = storeReencryptedAccounts(reencryptedAccounts, db);
        if (success) {
            ReencryptedAccount account = reencryptAccessTokenForActiveAccount(reencryptedAccounts, encryptionManager, encryptionType);
            setupDialplanForActiveAccount(account);
        }
    }

    /**
     * A null cursor yields an empty list; otherwise one entry is produced per row, in cursor
     * order.
     */
    private List<ReencryptedAccount> reencryptPasswordDataInCursor(Cursor accountsStored, EncryptionManager encryptionManager, EncryptionType encryptionType) throws EncryptionFailException {
        List<ReencryptedAccount> reencryptedAccounts = new ArrayList<>();
        if (accountsStored != null) {
            while(accountsStored.moveToNext()) {
                String login = accountsStored.getString(accountsStored.getColumnIndex("account_number"));
                String extension = accountsStored.getString(accountsStored.getColumnIndex("account_extension"));
                String password = accountsStored.getString(accountsStored.getColumnIndex("account_password"));
                String sipPassword = accountsStored.getString(accountsStored.getColumnIndex("account_sip_password"));
                String oomaUrl = accountsStored.getString(accountsStored.getColumnIndex("account_url"));
                int isActive = accountsStored.getInt(accountsStored.getColumnIndex("account_active"));

                ASLog.d(String.format("Migration: Take stored account with login and extension: %s:%s", login, extension));

                // For example, from version 3 login "4165550100" becomes "14165550100", while
                // "14165550100" stays as it is.
                final String newLogin = getNewLogin(login);
                ASLog.d(String.format("Migration: New login: %s; Encrypting from %s to AES.", newLogin, encryptionType.name()));

                // Decryption uses the old type with the old login, and encryption uses AES with
                // the new login, so the two logins must not be swapped.
                final String newPassword = encryptionManager.reencryptDataWithNewType(password, encryptionType, login, EncryptionType.AES, newLogin);
                final String newSipPassword = encryptionManager.reencryptDataWithNewType(sipPassword, encryptionType, login, EncryptionType.AES, newLogin);

                ReencryptedAccount reencryptedAccount = new ReencryptedAccount(newLogin, login, extension, newPassword, newSipPassword, oomaUrl, DatabaseUtils.toBoolean(isActive));
                reencryptedAccounts.add(reencryptedAccount);
            }
        }

        return reencryptedAccounts;
    }

    /**
     * Returns true only if each account's update matched exactly one row; otherwise the
     * transaction is never marked successful and endTransaction rolls back every update, rename
     * and delete. An empty list commits nothing and returns true.
     */
    private boolean storeReencryptedAccounts(List<ReencryptedAccount> reencryptedAccounts, SQLiteDatabase db) {
        boolean success = true;
        // here we assume that previous versions store login number starting with country code number. later we prepend it if needed

        IPreferenceManager preferenceManager = (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
        final boolean userIsLoggedIn = !TextUtils.isEmpty(preferenceManager.getString(KEY_LOGIN_MANAGER_CLIENT_VERSION, null));

        try {
            db.beginTransaction();
            for (ReencryptedAccount account : reencryptedAccounts) {

                ContentValues values = new ContentValues();
                values.put("account_password", account.password);
                values.put("account_sip_password", account.sipPassword);
                values.put("account_number", account.login);

                ASLog.d(String.format("Migration: Update passwords for account. Replace old login (%s) with new one (%s)", account.oldLogin, account.login));

                // Rows are matched on both old login and extension, so zero or duplicate matches
                // count as failure.
                int rows = db.update("account_table", values, "account_number" + "=? AND " + "account_extension" + "=?", new String[] {account.oldLogin, account.extension});
                // Once false, success stays false, but the loop still runs; those later changes
                // are discarded by the rollback.
                success = success && (rows == 1);

                // Cleanup runs only when the login really changed, the source version is at least
                // 3 and a user is logged in.
                if (mMigratingFromVersion >= 3 && userIsLoggedIn && !account.login.equals(account.oldLogin)) {
                    // Drop rows already stored under the new login before the old login is renamed to it
                    deleteObsoleteDataForAllTables(db, account);
                }
                else {
                    ASLog.d("Migration: Nothing to clean up. Old account is stored with country code as expected.");
                }

                // This runs for every account; when the login is unchanged it just rewrites the
                // same value.
                updateLoginForAllTables(db, account);
            }

            if (success) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }

        return success;
    }

    /**
     * Only the first active account in list order has its token re-encrypted; returns null when
     * none is active.
     */
    private ReencryptedAccount reencryptAccessTokenForActiveAccount(List<ReencryptedAccount> reencryptedAccounts, EncryptionManager encryptionManager, EncryptionType encryptionType) throws EncryptionFailException {
        for (ReencryptedAccount reencryptedAccount : reencryptedAccounts) {
            if (reencryptedAccount.isActive) {
                ASLog.d(String.format("Migration: Reencrypting token from %s to AES. Old login: %s. New login: %s", encryptionType.name(), reencryptedAccount.oldLogin, reencryptedAccount.login));
                encryptionManager.reencryptWebToken(encryptionType, EncryptionType.AES, reencryptedAccount.oldLogin, reencryptedAccount.login);
                return reencryptedAccount;
            }
        }

        return null;
    }

    /**
     * Rewrites account_number from the old login to the new one in each table and logs how many
     * rows changed.
     */
    private void updateLoginForAllTables(SQLiteDatabase db, ReencryptedAccount account) {
        ContentValues values = new ContentValues();
        values.put("account_number", account.login);

        String[] whereArgs = {account.oldLogin};

        for (String tableName : ALL_TABLES) {
            int count = db.update(tableName, values, "account_number" + "=?", whereArgs);
            ASLog.d("Migration: " + tableName + " updated: " + count);
        }
    }

    /**
     * Deletes by the new login, which removes any rows already stored under it in each table.
     */
    private void deleteObsoleteDataForAllTables(SQLiteDatabase db, ReencryptedAccount account) {
        ASLog.d("Migration: Deleting all data for old account...");
        String[] whereArgs = {account.login};

        for (String tableName : ALL_TABLES) {
            int count = db.delete(tableName, "account_number" + " = ?", whereArgs);
            ASLog.d("Migration: " + tableName + " rows deleted: " + count);
        }
    }

    private void setupDialplanForActiveAccount(ReencryptedAccount account) {
        // With no active account the configuration is left untouched.
        if (account != null) {
            IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");

            final String accountNode = getAccountNode(account);
            ASLog.d("Migration - Use " + accountNode + " node extracted from stored account.");

            final String accountDialplan = getAccountDialplan(account);
            ASLog.d("Migration - Use " + accountDialplan + " dialplan extracted from stored account.");

            configurationManager.updateConfiguration(configurationManager.getDefaultConfiguration(accountDialplan, accountNode));
        }
    }

    /**
     * The login is parsed with a "+" prefix so it is read as an international number. The result
     * is "CA" only when the number is valid for Canada; any other number, and any parse failure,
     * gives "US".
     */
    private String getAccountDialplan(ReencryptedAccount account) {
        String dialPlan = "US";
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            final PhoneNumber number = phoneUtil.parse("+" + account.login, null);
            if (phoneUtil.isValidNumberForRegion(number, "CA")) {
                dialPlan = "CA";
            }
        }
        catch (NumberParseException e) {
            ASLog.w("Could not recognize dialplan");
        }

        return dialPlan;
    }

    private String getAccountNode(ReencryptedAccount account) {
        // An empty or null node from the URL falls back to "Production".
        String node = Constants.Nodes.fromUrl(account.oomaUrl);

        if (TextUtils.isEmpty(node)) {
            node = "Production";
        }

        return node;
    }

    private String getNewLogin(String login) {
        // Below version 3, logins are returned unchanged.
        return mMigratingFromVersion >= 3 && !login.startsWith("1") ? "1" + login : login;
    }
}
