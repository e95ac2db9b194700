/*
 * Runs database schema upgrades by holding one migration procedure per schema version. It
 * executes, in ascending version order, every procedure whose version is above the database's old
 * version. Procedures that also implement PostponedMigrationProcedure get a second pass after all
 * regular steps, and an EncryptionFailException there clears the success flag instead of stopping
 * the run. When the run succeeded and any applied procedure asks for it, a relogin flag is stored
 * in preferences and PostMigrationReloginService is enqueued. The success flag stays false until
 * resetIsMigrationSuccessful is called.
 */
package com.dortevik.android.asl.managers.storage.migration;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.PostMigrationReloginService;

import java.util.ArrayList;
import java.util.List;

public class MigrationWarden {
    /**
     * Each constant is the schema version a procedure upgrades to. A procedure runs when the old
     * version is strictly lower, so a new step needs a new, higher number and a registration in
     * the constructor.
     */
    static final int VERSION_RATINGS = 2;
    static final int VERSION_NEW_CELL_2_0_AND_BLACKLISTS = 3;
    static final int VERSION_TENANT = 4;
    static final int VERSION_RSA_TO_AES_MIGRATION = 5;
    static final int VERSION_CELL_DIALOG_SHOW_OPTIONAL = 6;
    static final int VERSION_MESSAGING = 7;
    static final int VERSION_KAZOO_API_AND_ROAMING_CHECK = 8;
    static final int VERSION_PUSH_TOKEN_PROXY = 9;
    static final int VERSION_ONBOARDING_PERMISSIONS = 10;
    static final int VERSION_CALL_RECORDING = 11;
    static final int VERSION_DO_NOT_DISTURB_FEATURE = 12;
    static final int VERSION_VOICEMAIL_TRANSCRIPTION_FEATURE = 13;
    static final int VERSION_MESSAGING_NOTIFICATION = 14;
    static final int VERSION_MESSAGING_BOX = 15;
    static final int VERSION_FAXES = 16;
    static final int VERSION_USE_APP_RINGTONE = 17;
    static final int VERSION_USERS_DEVICES = 18;
    static final int VERSION_CALL_PARK_PREFIX = 19;
    static final int VERSION_KAZOO_VOICEMAIL = 20;
    static final int VERSION_CHAT_CACHE = 21;
    static final int VERSION_CHAT_UNREAD_COUNT = 22;
    static final int VERSION_CELLULAR = 23;
    static final int VERSION_NEW_RATINGS = 24;
    static final int VERSION_PHONE_NUMBERS_TYPE = 25;
    static final int VERSION_PHONE_BOOK_CONTACTS = 26;
    static final int VERSION_CHAT_NOTIFICATIONS = 27;
    static final int VERSION_CHAT_TABLES_REMOVE_FEATURE_FLAG = 28;
    static final int VERSION_NEW_ABSLOGINMANAGER_VERSION_KEY = 29;
    static final int VERSION_NEW_ACCESS_TOKEN_ENCRYPTION = 30;
    static final int VERSION_LOGIN_SSO = 31;
    static final int VERSION_SHARED_VMBOX_STORE_TYPE = 32;
    static final int VERSION_SHARED_VMBOX_NOTIFICATIONS = 33;
    static final int VERSION_NEW_FAVORITES = 34;
    static final int VERSION_READ_FAXES = 35;
    static final int VERSION_MESSAGING_SENDERS_NAME = 36;
    static final int VERSION_CALL_HANDLING = 37;
    /**
     * The highest registered version; unlike the other constants it is public.
     */
    public static final int VERSION_EXTENSION_NUMBERS_TYPE = 38;

    private final Context mContext;
    /**
     * SparseArray keeps its keys sorted, so keyAt walks the versions in ascending order whatever
     * order they were put in.
     */
    private final SparseArray<MigrationProcedure> mProcedures = new SparseArray<>();
    /**
     * Starts true and is set false only by the postponed pass; only resetIsMigrationSuccessful
     * sets it back to true.
     */
    private boolean isMigrationSuccessful = true;

    public MigrationWarden(Context context) {
        mContext = context;
        mProcedures.put(VERSION_RATINGS, new RatingsMigration());
        mProcedures.put(VERSION_NEW_CELL_2_0_AND_BLACKLISTS, new NewCellular2Migration());
        mProcedures.put(VERSION_TENANT, new TenantMigration());
        mProcedures.put(VERSION_RSA_TO_AES_MIGRATION, new Rsa2AesMigration());
        mProcedures.put(VERSION_CELL_DIALOG_SHOW_OPTIONAL, new CellDialogOptionalMigration());
        mProcedures.put(VERSION_MESSAGING, new MessagingMigration());
        mProcedures.put(VERSION_KAZOO_API_AND_ROAMING_CHECK, new KazooApiAndRoamingMigration());
        mProcedures.put(VERSION_PUSH_TOKEN_PROXY, new PushProxyMigration());
        mProcedures.put(VERSION_ONBOARDING_PERMISSIONS, new OnboardingPermissionsMigration());
        mProcedures.put(VERSION_CALL_RECORDING, new CallRecordingMigration());
        mProcedures.put(VERSION_DO_NOT_DISTURB_FEATURE, new DoNotDisturbFeatureMigration());
        mProcedures.put(VERSION_VOICEMAIL_TRANSCRIPTION_FEATURE, new VoicemailTranscriptionFeatureMigration());
        mProcedures.put(VERSION_MESSAGING_NOTIFICATION, new MessagingNotificationMigration());
        mProcedures.put(VERSION_MESSAGING_BOX, new MessagingBoxMigration());
        mProcedures.put(VERSION_FAXES, new FaxesFeatureMigration());
        mProcedures.put(VERSION_USE_APP_RINGTONE, new UseAppRingtoneFeatureMigration());
        mProcedures.put(VERSION_USERS_DEVICES, new UsersDevicesMigration());
        mProcedures.put(VERSION_CALL_PARK_PREFIX, new CallParkPrefixMigration());
        mProcedures.put(VERSION_KAZOO_VOICEMAIL, new KazooVoicemailMigration());
        mProcedures.put(VERSION_CHAT_CACHE, new ChatMigration());
        // Versions 21 and 22 each get their own ChatMigration instance, so upgrading from 20 or
        // lower runs ChatMigration twice, both times with the same oldVersion.
        mProcedures.put(VERSION_CHAT_UNREAD_COUNT, new ChatMigration());
        mProcedures.put(VERSION_CELLULAR, new CellularMigration());
        mProcedures.put(VERSION_NEW_RATINGS, new NewRatingsMigration());
        mProcedures.put(VERSION_PHONE_NUMBERS_TYPE, new PhoneNumbersTypeMigration());
        mProcedures.put(VERSION_PHONE_BOOK_CONTACTS, new PhoneBookContactsMigration());
        mProcedures.put(VERSION_CHAT_NOTIFICATIONS, new ChatNotificationsStorageMigration());
        mProcedures.put(VERSION_CHAT_TABLES_REMOVE_FEATURE_FLAG, new ChatTablesRemoveFeatureFlagMigration());
        mProcedures.put(VERSION_NEW_ABSLOGINMANAGER_VERSION_KEY, new AbsLoginManagerMigration());
        mProcedures.put(VERSION_NEW_ACCESS_TOKEN_ENCRYPTION, new NewAccessTokenEncryptMigration());
        mProcedures.put(VERSION_LOGIN_SSO, new LoginSsoMigration());
        mProcedures.put(VERSION_SHARED_VMBOX_STORE_TYPE, new SharedVmBoxTypeMigration());
        mProcedures.put(VERSION_SHARED_VMBOX_NOTIFICATIONS, new SharedVmBoxNotificationsMigration());
        mProcedures.put(VERSION_NEW_FAVORITES, new FavoritesContactsMigration());
        // The senders-name step (36) is registered before read faxes (35), but because the keys
        // are sorted, read faxes still runs first.
        mProcedures.put(VERSION_MESSAGING_SENDERS_NAME, new MessagingSendersNameMigration());
        mProcedures.put(VERSION_READ_FAXES, new ReadFaxesMigration());
        mProcedures.put(VERSION_CALL_HANDLING, new CallHandlingMigration());
        mProcedures.put(VERSION_EXTENSION_NUMBERS_TYPE, new ExtensionPhoneNumbersMigration());
    }

    /**
     * Make all needed migrations, starting your current db version
     * until existing actual migration exists
     */
    public void executeMigrationProcedureFlowFrom(SQLiteDatabase db, int oldVersion) {
        // Postponed procedures are collected in the ascending order they ran, so the postponed
        // pass keeps that order.
        List<PostponedMigrationProcedure> postponedProcedures = new ArrayList<>();
        for (int i = 0, size = mProcedures.size(); i < size; i++) {
            int migrationVersion = mProcedures.keyAt(i);
            // Every procedure receives the database's original version, not the version left by
            // the previous step: from oldVersion 30, steps 31 through 38 all run with fromVersion
            // 30. An exception from migrate leaves this method and skips both the postponed pass
            // and the relogin.
            if (oldVersion < migrationVersion) {
                MigrationProcedure migrationProcedure = mProcedures.get(migrationVersion);
                migrationProcedure.migrate(db, oldVersion);
                if (migrationProcedure instanceof PostponedMigrationProcedure) {
                    postponedProcedures.add((PostponedMigrationProcedure) migrationProcedure);
                }
            }
        }
        // Postponed steps start only after every regular step, so they see the fully upgraded
        // schema.
        executePostponedMigrations(db, postponedProcedures, oldVersion);

        // A relogin is requested only when no postponed step failed. A false flag left by an
        // earlier run without a reset also suppresses it.
        if (isMigrationSuccessful && isReloginNeeded(oldVersion)) {
            ((IPreferenceManager)
                    ServiceManager.getInstance().getManager("preference"))
                    .putBoolean("key_need_to_relogin", true);
            Intent intent = new Intent();
            PostMigrationReloginService.enqueueWork(mContext, intent);
        }
    }

    public boolean isMigrationSuccessful() {
        return isMigrationSuccessful;
    }

    public void resetIsMigrationSuccessful() {
        isMigrationSuccessful = true;
    }

    private void executePostponedMigrations(SQLiteDatabase db,
                                            List<PostponedMigrationProcedure> postponedProcedures,
                                            int oldVersion) {
        // With nothing postponed, the success flag is left unchanged.
        if (postponedProcedures.isEmpty()) {
            return;
        }
        EncryptionFailException encryptionFailException = null;
        for (PostponedMigrationProcedure item : postponedProcedures) {
            // Each failure is caught and logged so the remaining postponed steps still run. Only
            // EncryptionFailException is caught; any other exception propagates.
            try {
                item.postponeMigrate(db, oldVersion);
            } catch (EncryptionFailException ex) {
                encryptionFailException = ex;
                ASLog.d("Postponed migration has failed: " + item.getClass().getSimpleName());
            }
        }
        // The kept exception only marks that at least one postponed step failed; its contents are
        // never used.
        if (encryptionFailException != null) {
            isMigrationSuccessful = false;
        }
    }

    /**
     * Uses the same strictly-greater test as the migration loop, so it asks exactly the procedures
     * that ran. From version 7, the step at 8 returns true; from 8 onward that step is skipped.
     */
    private boolean isReloginNeeded(int oldVersion) {
        for (int i = 0, size = mProcedures.size(); i < size; i++) {
            int migrationVersion = mProcedures.keyAt(i);
            if (migrationVersion > oldVersion && mProcedures.get(migrationVersion).isReloginNeeded()) {
                return true;
            }
        }
        return false;
    }
}
