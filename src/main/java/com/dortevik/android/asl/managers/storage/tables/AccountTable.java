/*
 * Holds the SQL text for the SQLite account table: the current full schema for a fresh install, an
 * older schema used when the table is rebuilt, statements that move a fixed subset of columns
 * through a temporary backup table, and single-column ALTER and UPDATE statements that bring an
 * existing table up to the full column set. There are no methods, so callers execute these strings
 * and decide their order. Every ALTER adds a column that CREATE_TABLE_ACCOUNT already defines, so
 * a table made by that statement must not be given those ALTERs. The KEY_ constants are the column
 * names that row-reading and row-writing code share with this schema.
 */
package com.dortevik.android.asl.managers.storage.tables;

import com.dortevik.android.asl.models.CallRecordingAvailability;

/**
 * Declares no methods or instance state; every member is a static string used by whatever runs the
 * database setup and upgrades.
 */
public class AccountTable extends AccountRelationTable {

    /**
     * Every statement below targets this table name, so renaming it changes the table that
     * existing databases are read from.
     */
    public static final String TABLE_ACCOUNT = "account_table";
    /**
     * Only reachable through the statements below that create, fill, read and drop the backup
     * table.
     */
    private static final String TMP_TABLE = "account_backup";

    /**
     * The stored column name differs from KEY_ACCOUNT_ID ("account_id", an INTEGER); this one is
     * TEXT, and the two must not be swapped in queries.
     */
    public static final String KEY_ACCOUNT_ACCOUNT_ID = "account_account_account_id";
    public static final String KEY_ACCOUNT_ACTIVE = "account_active";
    public static final String KEY_ACCOUNT_CALLING_MODE = "account_calling_mode";
    public static final String KEY_ACCOUNT_CALL_PARK_PREFIX = "account_call_park_prefix";
    public static final String KEY_ACCOUNT_CALL_RECORDING_STATUS = "account_call_recording_status";
    public static final String KEY_ACCOUNT_CALL_SCREENING_ENABLED = "account_is_call_screening_enabled";
    public static final String KEY_ACCOUNT_CELLULAR_STATUS = "account_cellular_status";
    public static final String KEY_ACCOUNT_CUSTOMER_PK = "account_customer_pk";
    public static final String KEY_ACCOUNT_DEVICE_ID = "account_device_id";
    public static final String KEY_ACCOUNT_DISPLAY_NAME = "account_display_name";
    public static final String KEY_ACCOUNT_HOST = "account_host";
    public static final String KEY_ACCOUNT_ID = "account_id";
    public static final String KEY_ACCOUNT_IS_911_ACCEPTED = "account_is_911_accepted";
    public static final String KEY_ACCOUNT_IS_FAXES_ENABLED = "account_faxes_enabled";
    public static final String KEY_ACCOUNT_IS_INBOUND_ACCEPTED = "account_is_inbound_accepted";
    public static final String KEY_ACCOUNT_IS_ONBOARDING_PASSED = "account_is_onboarding_passed";
    public static final String KEY_ACCOUNT_IS_OUTBOUND_ACCEPTED = "account_is_outbound_accepted";
    public static final String KEY_ACCOUNT_IS_PICKUP_TIME_DEFINED = "account_is_pickup_time_defined";
    public static final String KEY_ACCOUNT_LEVEL = "account_level";
    /**
     * The constant's name and its column string differ; the database holds "account_number", so
     * queries must use the constant rather than a hand-typed name.
     */
    public static final String KEY_ACCOUNT_LOGIN = "account_number";
    public static final String KEY_ACCOUNT_MEDIA = "account_media";
    public static final String KEY_ACCOUNT_MESSAGING_DID = "account_messaging_did";
    public static final String KEY_ACCOUNT_MESSAGING_DID_STATUS = "account_messaging_did_status";
    public static final String KEY_ACCOUNT_NEED_SHOW_CELL_DIALOG = "account_need_to_show_cell_dialog";
    public static final String KEY_ACCOUNT_NEED_SHOW_CELL_FLOW = "account_need_to_show_cell_flow";
    public static final String KEY_ACCOUNT_OOMA_URL = "account_url";
    public static final String KEY_ACCOUNT_OWNER_ID = "account_owner_id";
    public static final String KEY_ACCOUNT_PASSWORD = "account_password";
    public static final String KEY_ACCOUNT_PORT = "account_port";
    /**
     * Unlike the other keys, the column string has no "account_" prefix.
     */
    public static final String KEY_ACCOUNT_RATINGS_COUNTER = "ratings_counter";
    public static final String KEY_ACCOUNT_RING_DEVICES_SPECIFIC_ORDER_ENABLED = "account_ring_devices_specific_order_enabled";
    public static final String KEY_ACCOUNT_ROAMING_CHECK_TS = "account_roaming_check_ts";
    public static final String KEY_ACCOUNT_ROLE_ID = "account_role_id";
    public static final String KEY_ACCOUNT_SIP_LOGIN = "account_sip_login";
    public static final String KEY_ACCOUNT_SIP_PASSWORD = "account_sip_password";
    public static final String KEY_ACCOUNT_SIP_REALM = "account_sip_realm";
    public static final String KEY_ACCOUNT_SSO = "account_sso";
    public static final String KEY_ACCOUNT_TENANT = "account_tenant";
    public static final String KEY_ACCOUNT_TRANSPORT = "account_transport";
    public static final String KEY_ACCOUNT_USE_APP_RINGTONE = "account_use_app_ringtone";
    public static final String KEY_ACCOUNT_USE_HD = "account_use_hd";
    public static final String KEY_DEVICE_DO_NOT_DISTURB_STATE = "device_do_not_disturb_status";

    /**
     * Full current column list with types; table_column_id is the autoincrement row key, and
     * "account_extension" is written as a literal because it has no KEY_ constant.
     */
    private static final String ACCOUNT_TABLE_COLUMNS = "table_column_id integer primary key AUTOINCREMENT"
             +", " + KEY_ACCOUNT_ID              + " INTEGER"
             +", " + "account_extension"         + " TEXT"
             +", " + KEY_ACCOUNT_CUSTOMER_PK     + " TEXT"
             +", " + KEY_ACCOUNT_DISPLAY_NAME    + " TEXT"
             +", " + KEY_ACCOUNT_ACTIVE          + " INTEGER"
             +", " + KEY_ACCOUNT_TRANSPORT       + " TEXT"
             +", " + KEY_ACCOUNT_MEDIA           + " INTEGER"
             +", " + KEY_ACCOUNT_PASSWORD        + " TEXT"
             +", " + KEY_ACCOUNT_HOST            + " TEXT"
             +", " + KEY_ACCOUNT_PORT            + " INTEGER"
             +", " + KEY_ACCOUNT_OOMA_URL        + " TEXT"
             +", " + KEY_ACCOUNT_USE_HD          + " INTEGER"
             +", " + KEY_ACCOUNT_IS_OUTBOUND_ACCEPTED + " INTEGER"
             +", " + KEY_ACCOUNT_IS_INBOUND_ACCEPTED  + " INTEGER"
             +", " + KEY_ACCOUNT_IS_911_ACCEPTED      + " INTEGER"
             +", " + KEY_ACCOUNT_CALLING_MODE    + " INTEGER"
             +", " + KEY_ACCOUNT_SIP_LOGIN       + " TEXT"
             +", " + KEY_ACCOUNT_SIP_PASSWORD    + " TEXT"
             +", " + KEY_ACCOUNT_SIP_REALM       + " TEXT"
             +", " + KEY_ACCOUNT_LEVEL           + " TEXT"
             +", " + KEY_ACCOUNT_LOGIN           + " TEXT"
             +", " + KEY_ACCOUNT_RATINGS_COUNTER + " INTEGER"
             +", " + KEY_ACCOUNT_IS_PICKUP_TIME_DEFINED + " INTEGER"
             +", " + KEY_ACCOUNT_IS_ONBOARDING_PASSED   + " INTEGER"
             +", " + KEY_ACCOUNT_NEED_SHOW_CELL_FLOW    + " INTEGER"
             +", " + KEY_ACCOUNT_TENANT           + " TEXT"
             +", " + KEY_ACCOUNT_NEED_SHOW_CELL_DIALOG + " INTEGER"
             +", " + KEY_ACCOUNT_ACCOUNT_ID             + " TEXT"
             +", " + KEY_ACCOUNT_OWNER_ID    + " TEXT"
             +", " + KEY_ACCOUNT_DEVICE_ID   + " TEXT"
             +", " + KEY_ACCOUNT_ROAMING_CHECK_TS        + " INTEGER"
             +", " + KEY_ACCOUNT_MESSAGING_DID            + " TEXT"
             +", " + KEY_ACCOUNT_MESSAGING_DID_STATUS     + " INTEGER"
             +", " + KEY_ACCOUNT_CALL_RECORDING_STATUS    + " INTEGER"
             +", " + KEY_DEVICE_DO_NOT_DISTURB_STATE      + " INTEGER"
             +", " + KEY_ACCOUNT_IS_FAXES_ENABLED         + " INTEGER"
             +", " + KEY_ACCOUNT_CELLULAR_STATUS          + " INTEGER"
             +", " + KEY_ACCOUNT_USE_APP_RINGTONE         + " INTEGER"
             +", " + KEY_ACCOUNT_CALL_PARK_PREFIX         + " INTEGER"
             +", " + KEY_ACCOUNT_ROLE_ID                  + " INTEGER"
             +", " + KEY_ACCOUNT_SSO                      + " INTEGER"
             +", " + KEY_ACCOUNT_CALL_SCREENING_ENABLED   + " INTEGER"
             +", " + KEY_ACCOUNT_RING_DEVICES_SPECIFIC_ORDER_ENABLED + " INTEGER";

    /**
     * Because of IF NOT EXISTS, running this against an existing table does nothing, so it never
     * adds missing columns; older tables need the ALTER statements below instead.
     */
    public static final String CREATE_TABLE_ACCOUNT = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT
            + " (" + ACCOUNT_TABLE_COLUMNS + ");";

    /**
     * Older schema that ends at the cell-flow column. It lacks tenant, the text account id, owner
     * id, device id and every later column, so a table built from it still needs those ALTERs.
     */
    private static final String ACCOUNT_TABLE_COLUMNS_V3 = "table_column_id integer primary key AUTOINCREMENT"
        +", " + KEY_ACCOUNT_ID              + " INTEGER"
        +", " + "account_extension"         + " TEXT"
        +", " + KEY_ACCOUNT_CUSTOMER_PK     + " TEXT"
        +", " + KEY_ACCOUNT_DISPLAY_NAME    + " TEXT"
        +", " + KEY_ACCOUNT_ACTIVE          + " INTEGER"
        +", " + KEY_ACCOUNT_TRANSPORT       + " TEXT"
        +", " + KEY_ACCOUNT_MEDIA           + " INTEGER"
        +", " + KEY_ACCOUNT_PASSWORD        + " TEXT"
        +", " + KEY_ACCOUNT_HOST            + " TEXT"
        +", " + KEY_ACCOUNT_PORT            + " INTEGER"
        +", " + KEY_ACCOUNT_OOMA_URL        + " TEXT"
        +", " + KEY_ACCOUNT_USE_HD          + " INTEGER"
        +", " + KEY_ACCOUNT_IS_OUTBOUND_ACCEPTED + " INTEGER"
        +", " + KEY_ACCOUNT_IS_INBOUND_ACCEPTED  + " INTEGER"
        +", " + KEY_ACCOUNT_IS_911_ACCEPTED      + " INTEGER"
        +", " + KEY_ACCOUNT_CALLING_MODE    + " INTEGER"
        +", " + KEY_ACCOUNT_SIP_LOGIN       + " TEXT"
        +", " + KEY_ACCOUNT_SIP_PASSWORD    + " TEXT"
        +", " + KEY_ACCOUNT_SIP_REALM       + " TEXT"
        +", " + KEY_ACCOUNT_LEVEL           + " TEXT"
        +", " + KEY_ACCOUNT_LOGIN           + " TEXT"
        +", " + KEY_ACCOUNT_RATINGS_COUNTER + " INTEGER"
        +", " + KEY_ACCOUNT_IS_PICKUP_TIME_DEFINED + " INTEGER"
        +", " + KEY_ACCOUNT_IS_ONBOARDING_PASSED   + " INTEGER"
        +", " + KEY_ACCOUNT_NEED_SHOW_CELL_FLOW    + " INTEGER";

    /**
     * Also uses IF NOT EXISTS, so it only creates anything after the existing account table has
     * been dropped.
     */
    public static final String CREATE_TABLE_ACCOUNT_V3 = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT
        + " (" + ACCOUNT_TABLE_COLUMNS_V3 + ");";

    // Columns carried over when the table is rebuilt through the temporary backup table
    private static final String SELECTED_COLUMNS = KEY_ACCOUNT_ID                  + " , "
            + "account_extension"         + " , "
            + KEY_ACCOUNT_DISPLAY_NAME    + " , "
            + KEY_ACCOUNT_ACTIVE          + " , "
            + KEY_ACCOUNT_TRANSPORT       + " , "
            + KEY_ACCOUNT_MEDIA           + " , "
            + KEY_ACCOUNT_PASSWORD        + " , "
            + KEY_ACCOUNT_HOST            + " , "
            + KEY_ACCOUNT_PORT            + " , "
            + KEY_ACCOUNT_OOMA_URL        + " , "
            + KEY_ACCOUNT_USE_HD          + " , "
            + KEY_ACCOUNT_IS_OUTBOUND_ACCEPTED + " , "
            + KEY_ACCOUNT_IS_INBOUND_ACCEPTED  + " , "
            + KEY_ACCOUNT_IS_911_ACCEPTED      + " , "
            + KEY_ACCOUNT_CALLING_MODE    + " , "
            + KEY_ACCOUNT_SIP_LOGIN       + " , "
            + KEY_ACCOUNT_SIP_PASSWORD    + " , "
            + KEY_ACCOUNT_SIP_REALM       + " , "
            + KEY_ACCOUNT_LEVEL           + " , "
            + KEY_ACCOUNT_LOGIN           + " , "
            + KEY_ACCOUNT_RATINGS_COUNTER + " , "
            + KEY_ACCOUNT_IS_PICKUP_TIME_DEFINED;

    /**
     * Has no IF EXISTS, so it fails when the table is absent. In a rebuild it must run only after
     * COPY_ACCOUNT_TABLE_TO_TMP, or the rows are lost.
     */
    public static final String DROP_ACCOUNT_TABLE = " DROP TABLE " + TABLE_ACCOUNT + ";";

    /**
     * SQLite temporary tables belong to the opening connection and disappear when it closes, so
     * the whole create, copy, drop, recreate and copy-back sequence has to run on one connection.
     */
    public static final String CREATE_TMP_TABLE = " CREATE TEMPORARY TABLE " + TMP_TABLE
            + " (" + ACCOUNT_TABLE_COLUMNS_V3 + " );";

    /**
     * Copies only the 22 listed columns. Columns left out, such as customer PK, onboarding-passed
     * and cell-flow, are not carried, and table_column_id is reassigned by autoincrement rather
     * than preserved.
     */
    public static final String COPY_ACCOUNT_TABLE_TO_TMP = " INSERT INTO " + TMP_TABLE + " ( " + SELECTED_COLUMNS + " ) " + "SELECT "
            + SELECTED_COLUMNS + " FROM " + TABLE_ACCOUNT + " ;";

    /**
     * Needs a freshly created account table that has every listed column; both the V3 and current
     * schemas do. Unlisted columns in the rebuilt rows end up NULL.
     */
    public static final String COPY_TMP_TO_ACCOUNT_TABLE = " INSERT INTO " + TABLE_ACCOUNT + " ( " + SELECTED_COLUMNS + " ) " + "SELECT "
            + SELECTED_COLUMNS + " FROM " + TMP_TABLE + " ;";

    /**
     * Run last, once COPY_TMP_TO_ACCOUNT_TABLE has restored the rows; dropping earlier discards
     * the only copy of the data.
     */
    public static final String DROP_TMP_TABLE = " DROP TABLE " + TMP_TABLE + ";";

    /**
     * SQLite rejects ADD COLUMN for a name that already exists, so each ALTER in this block can
     * run only once, against a table that lacks that column.
     */
    public static final String ALTER_TABLE_KAZOO_OWNER_ID = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_OWNER_ID + " TEXT;";
    public static final String ALTER_TABLE_KAZOO_DEVICE_ID = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_DEVICE_ID + " TEXT;";
    /**
     * With DEFAULT 0, rows already in the table read 0 here instead of NULL; ALTERs without a
     * DEFAULT leave existing rows NULL.
     */
    public static final String ALTER_TABLE_ACCOUNT_ROAMING_CHECK_TS = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_ROAMING_CHECK_TS + " INTEGER DEFAULT 0;";
    public static final String ALTER_TABLE_ACCOUNT_ACCOUNT_ID = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_ACCOUNT_ID + " TEXT;";
    public static final String ALTER_TABLE_ACCOUNT_MESSAGING_DID = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_MESSAGING_DID + " TEXT;";
    public static final String ALTER_TABLE_ACCOUNT_MESSAGING_DID_STATUS = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_MESSAGING_DID_STATUS + " INTEGER;";
    /**
     * The default is taken from the enum's value when the class is initialised, so existing rows
     * get the not-available status and a change to that value changes this SQL.
     */
    public static final String ALTER_TABLE_ACCOUNT_CALL_RECORDING_STATUS = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_CALL_RECORDING_STATUS + " INTEGER DEFAULT "
            + CallRecordingAvailability.NOT_AVAILABLE.getValue() + ";";
    /**
     * No default is given, so rows that existed before the upgrade hold NULL in this column until
     * they are written.
     */
    public static final String ALTER_TABLE_ACCOUNT_DO_NOT_DISTURB_STATE = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_DEVICE_DO_NOT_DISTURB_STATE+ " INTEGER;";

    public static final String ALTER_TABLE_ACCOUNT_FAXES = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_IS_FAXES_ENABLED + " INTEGER;";

    public static final String ALTER_TABLE_ACCOUNT_CELLULAR = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_CELLULAR_STATUS + " INTEGER DEFAULT 0;";
    /**
     * Existing rows start at 0 here; UPDATE_CELL_FLOW_FOR_EXISTING_ACCOUNTS then raises the flag
     * for active rows, so it has to run after this ALTER.
     */
    public static final String ALTER_TABLE_ACCOUNT_CELL_FLOW = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_NEED_SHOW_CELL_FLOW + " INTEGER DEFAULT 0;";
    /**
     * For example, with two rows whose active values are 1 and 0, only the first becomes 1 and the
     * second keeps the 0 from the column default.
     */
    public static final String UPDATE_CELL_FLOW_FOR_EXISTING_ACCOUNTS = "UPDATE " + TABLE_ACCOUNT
            + " SET " + KEY_ACCOUNT_NEED_SHOW_CELL_FLOW + "=1 WHERE "
            + KEY_ACCOUNT_ACTIVE + "=1;";
    public static final String ALTER_TABLE_ACCOUNT_PICKUP_TIME_DEFINED = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_IS_PICKUP_TIME_DEFINED + " INTEGER;";
    public static final String ALTER_TABLE_ACCOUNT_RATINGS_COUNTER = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_RATINGS_COUNTER + " INTEGER;";

    public static final String ALTER_TABLE_ACCOUNT_CALL_SCREENING = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_CALL_SCREENING_ENABLED + " INTEGER DEFAULT 0;";

    /**
     * Marks onboarding as passed only where active is 1; other rows keep their current value,
     * which is NULL for rows that came through the backup copy because that column is not in
     * SELECTED_COLUMNS.
     */
    public static final String UPDATE_ONBOARDING_FOR_EXISTING_ACCOUNTS = "UPDATE " + TABLE_ACCOUNT
            + " SET " + KEY_ACCOUNT_IS_ONBOARDING_PASSED + "=1 WHERE "
            + KEY_ACCOUNT_ACTIVE + "=1;";
    public static final String ALTER_TABLE_ACCOUNT_TENANT_DEFINED = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_TENANT + " TEXT;";
    /**
     * The default here is 1, not 0, so every row present when the column is added starts with the
     * dialog flag set.
     */
    public static final String ALTER_TABLE_ACCOUNT_NEED_TO_SHOW_DIALOG = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_NEED_SHOW_CELL_DIALOG + " INTEGER DEFAULT 1";
    public static final String ALTER_TABLE_ACCOUNT_USE_APP_RINGTONE = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_USE_APP_RINGTONE + " INTEGER DEFAULT 0;";
    /**
     * Rows present when this column is added get 41; rows inserted later also get 41 unless the
     * insert supplies a value.
     */
    public static final String ALTER_TABLE_ACCOUNT_CALL_PARK_PREFIX = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_CALL_PARK_PREFIX + " INTEGER DEFAULT 41;";
    /**
     * Existing rows get -1, the only negative default among these ALTERs.
     */
    public static final String ALTER_TABLE_ACCOUNT_ROLE_ID = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_ROLE_ID + " INTEGER DEFAULT -1;";
    public static final String ALTER_TABLE_ACCOUNT_SSO = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_SSO + " INTEGER DEFAULT 0;";
    /**
     * As with the other defaulted ALTERs, existing rows read 0 here instead of NULL.
     */
    public static final String ALTER_TABLE_ACCOUNT_RING_DEVICES_SPECIFIC_ORDER = "ALTER TABLE " + TABLE_ACCOUNT
            + " ADD COLUMN " + KEY_ACCOUNT_RING_DEVICES_SPECIFIC_ORDER_ENABLED + " INTEGER DEFAULT 0;";

}
