/*
 * SQLiteOpenHelper compares the version stored in the database file with DATABASE_VERSION when the
 * database is first opened. A fresh file goes through onCreate and createTables, and an older one
 * through onUpgrade. onUpgrade hands the old version to a MigrationWarden built on the kept
 * context. The table DDL lives partly here (chat and fax tables) and partly as constants in the
 * table classes. createTables is public and static, so it needs no helper instance.
 */
package com.dortevik.android.asl.managers.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dortevik.android.asl.bookcontacts.db.BookContactsTable;
import com.dortevik.android.asl.managers.storage.migration.MigrationWarden;
import com.dortevik.android.asl.managers.storage.tables.AccountTable;
import com.dortevik.android.asl.managers.storage.tables.DidsTable;
import com.dortevik.android.asl.managers.storage.tables.ExtensionNumbersTable;
import com.dortevik.android.asl.managers.storage.tables.MessagingBoxTables;
import com.dortevik.android.asl.managers.storage.tables.MessagingNotificationsTable;
import com.dortevik.android.asl.managers.storage.tables.PreferencesTables;
import com.dortevik.android.asl.managers.storage.tables.UsersTable;
import com.dortevik.android.asl.utils.ASLog;

/**
 * Opens the app database. A new database gets every table in its current form; an older one is
 * brought up to date by MigrationWarden, one registered step per version crossed.
 */
public class AslDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name under the app's database directory; a different name opens a separate, new
     * database.
     */
    public static final String DATABASE_NAME = "asl_storage.db";
    /**
     * Equal to the highest MigrationWarden version; a new migration raises it.
     */
    public static final int DATABASE_VERSION = MigrationWarden.VERSION_EXTENSION_NUMBERS_TYPE;

    /**
     * Tables of the account's faxes and of the fax boxes whose faxes were loaded.
     */
    public static final String CREATE_TABLE_FAXES = "CREATE TABLE IF NOT EXISTS table_faxes ("
            + "table_column_id integer primary key AUTOINCREMENT, "
            + "account_number TEXT, "
            + "account_extension TEXT, "
            + "fax_id TEXT, "
            + "fax_is_unread INTEGER )";
    /**
     * Scoped by account number and extension, like table_faxes.
     */
    public static final String CREATE_TABLE_LOADED_FAX_BOXES = "CREATE TABLE IF NOT EXISTS table_loaded_fax_boxes ("
            + "table_column_id integer primary key AUTOINCREMENT, "
            + "account_number TEXT, "
            + "account_extension TEXT, "
            + "fax_box_id TEXT )";

    public static final String CREATE_TABLE_CHAT_MEDIA = "CREATE TABLE IF NOT EXISTS table_chat_media ("
            + "media_id TEXT, "
            + "media_file_uri TEXT, "
            + "mime_type TEXT, "
            + "media_type TEXT, "
            + "last_access_timestamp INTEGER )";
    /**
     * SQLite has no boolean type, so flags such as channel_is_direct are INTEGER columns.
     */
    public static final String CREATE_TABLE_CHAT_CHANNELS = "CREATE TABLE IF NOT EXISTS table_chat_channels ("
            + "channel_id TEXT, "
            + "channel_is_direct INTEGER, "
            + "last_message TEXT, "
            + "last_media TEXT, "
            + "last_sender_id TEXT, "
            + "display_name TEXT, "
            + "recipient_id TEXT, "
            + "unread_count INTEGER, "
            + "last_direction INTEGER, "
            + "last_created_ts INTEGER )";
    public static final String CREATE_TABLE_CHAT_NOTIFICATIONS = "CREATE TABLE IF NOT EXISTS table_chat_notifications ("
            + "channel_id TEXT )";

    /**
     * Used only to build the MigrationWarden in onUpgrade.
     */
    private final Context mContext;

    public AslDatabaseHelper(Context context) {
        // The null factory selects the default cursor factory; the file is opened, created or
        // upgraded only on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Runs only when the file has no stored version yet, and no migration follows it, so
     * createTables must already give the newest schema.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        ASLog.d("AslDatabaseHelper: creating database version " + DATABASE_VERSION);
        createTables(db);
    }

    /**
     * Creates every table whose layout is known up front. Tables of other models are created on
     * their first write, from the columns their converter writes.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL(AccountTable.CREATE_TABLE_ACCOUNT);
        db.execSQL(DidsTable.CREATE_TABLE_DIDS);
        db.execSQL(ExtensionNumbersTable.CREATE_TABLE_EXTENSION_NUMBERS);
        db.execSQL(MessagingNotificationsTable.CREATE_TABLE_MESSAGING_NOTIFICATIONS);
        db.execSQL(MessagingBoxTables.CREATE_TABLE_MESSAGE_BOX);
        db.execSQL(MessagingBoxTables.CREATE_TABLE_MESSAGE_BOX_OWNER);
        db.execSQL(UsersTable.CREATE_TABLE_USERS);
        db.execSQL(PreferencesTables.CREATE_TABLE_ADVANCED);
        db.execSQL(PreferencesTables.CREATE_TABLE_VOICEMAIL_PREFS);
        db.execSQL(BookContactsTable.CREATE_TABLE_BOOK_CONTACTS);
        // The five statements defined in this class use IF NOT EXISTS, so rerunning them on a
        // database that already has those tables does not fail.
        db.execSQL(CREATE_TABLE_CHAT_MEDIA);
        db.execSQL(CREATE_TABLE_CHAT_CHANNELS);
        db.execSQL(CREATE_TABLE_CHAT_NOTIFICATIONS);
        db.execSQL(CREATE_TABLE_FAXES);
        db.execSQL(CREATE_TABLE_LOADED_FAX_BOXES);
    }

    /**
     * Runs inside the helper's transaction when the stored version is below DATABASE_VERSION, e.g.
     * stored 5 against 8 passes oldVersion 5; an exception rolls the transaction back and the
     * stored version is kept. A stored version above DATABASE_VERSION goes to SQLiteOpenHelper's
     * default onDowngrade, which throws.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ASLog.d("AslDatabaseHelper: upgrading database from " + oldVersion + " to " + newVersion);
        // A new warden is made per upgrade, and newVersion is not passed on; only oldVersion picks
        // where the steps start.
        MigrationWarden warden = new MigrationWarden(mContext);
        warden.executeMigrationProcedureFlowFrom(db, oldVersion);
    }
}
