/*
 * Holds one account's cellular calling setup and moves it to and from the cellular table through
 * the nested Converter, which getDbModelConverter hands to the storage layer. Writing goes through
 * convert(ModelInterface), which turns the fields into ContentValues, storing a null preference as
 * VOIP and the keypress flag as 1 or 0. Reading goes through convert(Cursor), which rebuilds a
 * config and falls back to the same defaults as the fields when a column is missing or NULL.
 * createWhereAndArgs picks a row by login and extension, and returns no clause at all when the
 * login is null.
 */
package com.dortevik.android.asl.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.IDbModelConverter;

/**
 * Cellular calling setup of an account: the user's own cell number, the bridge number that
 * connects cellular calls, whether calls go out over VoIP or cellular, and whether the callee must
 * press a key to take a forwarded call. One row per login and extension in the cellular table.
 */
public class CellularConfig implements ModelInterface {

    public static final String TABLE_CELLULAR = "cellular";
    public static final String KEY_TABLE_COLUMN_ID = "table_column_id";
    public static final String KEY_ACCOUNT_NUMBER = "account_number";
    public static final String KEY_ACCOUNT_EXTENSION = "account_extension";
    public static final String KEY_CELLULAR_NUMBER = "cellular_number";
    public static final String KEY_BRIDGE_NUMBER = "bridge_number";
    public static final String KEY_CALLING_PREFERENCE = "calling_preference";
    public static final String KEY_REQUIRE_KEYPRESS = "require_keypress";

    /**
     * How outgoing calls are placed. The value is what the table stores.
     */
    public enum CallingPreference {
        VOIP(0),
        CELLULAR(1);

        private final int value;

        CallingPreference(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values give VOIP.
         */
        public static CallingPreference fromInteger(int value) {
            // Only a stored 1 maps to CELLULAR; 0, -1, 5 or any other number falls back to VOIP.
            return value == CELLULAR.value ? CELLULAR : VOIP;
        }
    }

    /**
     * Row id read from table_column_id; it stays 0 for a config built in code, and
     * convert(ModelInterface) never puts it into the values.
     */
    private int id;
    private String accountLogin;
    private String extension;
    private String cellularNumber;
    private String bridgeNumber;
    /**
     * These defaults match the ones convert(Cursor) uses for a missing or NULL column: VOIP, and
     * keypress required.
     */
    private CallingPreference callingPreference = CallingPreference.VOIP;
    private boolean requireKeypress = true;

    @Override
    public ModelStorageType getStorageType() {
        return ModelStorageType.SQLITE_DB;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getNamespace() {
        return "cellular";
    }

    @Override
    public String getDbTable() {
        return TABLE_CELLULAR;
    }

    @Override
    public IDbModelConverter getDbModelConverter() {
        // Each call returns a new Converter; it keeps no state, so any instance does the same
        // work.
        return new Converter();
    }

    public String getAccountLogin() {
        return accountLogin;
    }

    public void setAccountLogin(String accountLogin) {
        this.accountLogin = accountLogin;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getCellularNumber() {
        return cellularNumber;
    }

    public void setCellularNumber(String cellularNumber) {
        this.cellularNumber = cellularNumber;
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }

    public void setBridgeNumber(String bridgeNumber) {
        this.bridgeNumber = bridgeNumber;
    }

    public CallingPreference getCallingPreference() {
        return callingPreference;
    }

    public void setCallingPreference(CallingPreference callingPreference) {
        this.callingPreference = callingPreference;
    }

    public boolean getRequireKeypress() {
        return requireKeypress;
    }

    public void setRequireKeypress(boolean requireKeypress) {
        this.requireKeypress = requireKeypress;
    }

    /**
     * Maps a CellularConfig to a row of the cellular table. A row is identified by login and
     * extension; a config without a login selects every row.
     */
    public static class Converter implements IDbModelConverter {

        @Override
        public ContentValues convert(ModelInterface model) {
            // The cast throws ClassCastException if any other model type is passed in.
            CellularConfig config = (CellularConfig) model;
            ContentValues values = new ContentValues();
            values.put(KEY_ACCOUNT_NUMBER, config.getAccountLogin());
            values.put(KEY_ACCOUNT_EXTENSION, config.getExtension());
            values.put(KEY_CELLULAR_NUMBER, config.getCellularNumber());
            values.put(KEY_BRIDGE_NUMBER, config.getBridgeNumber());
            CallingPreference preference = config.getCallingPreference();
            // A null preference is written as 0 (VOIP) instead of failing on getValue.
            values.put(KEY_CALLING_PREFERENCE, (preference != null ? preference : CallingPreference.VOIP).getValue());
            // The flag is stored as an integer, and convert(Cursor) reads any nonzero value back
            // as true.
            values.put(KEY_REQUIRE_KEYPRESS, config.getRequireKeypress() ? 1 : 0);
            return values;
        }

        @Override
        public ModelInterface convert(Cursor cursor) {
            CellularConfig config = new CellularConfig();
            // A null cursor yields a default config: id 0, null strings, VOIP, keypress required.
            if (cursor != null) {
                // The cursor must already sit on a row; the helpers turn a missing column or SQL
                // NULL into the given default.
                config.setId(getInt(cursor, KEY_TABLE_COLUMN_ID, 0));
                config.setAccountLogin(getString(cursor, KEY_ACCOUNT_NUMBER));
                config.setExtension(getString(cursor, KEY_ACCOUNT_EXTENSION));
                config.setCellularNumber(getString(cursor, KEY_CELLULAR_NUMBER));
                config.setBridgeNumber(getString(cursor, KEY_BRIDGE_NUMBER));
                config.setCallingPreference(CallingPreference.fromInteger(
                        getInt(cursor, KEY_CALLING_PREFERENCE, CallingPreference.VOIP.getValue())));
                // The default of 1 keeps keypress required for rows that lack the column; a stored
                // 0 gives false, and a stored 2 gives true.
                config.setRequireKeypress(getInt(cursor, KEY_REQUIRE_KEYPRESS, 1) != 0);
            }
            return config;
        }

        @Override
        public Pair<String, String[]> createWhereAndArgs(ModelInterface model) {
            CellularConfig config = (CellularConfig) model;
            // With no login there is no where clause, which the class comment says selects every
            // row.
            if (config.getAccountLogin() == null) {
                return null;
            }
            // A null extension is bound as "", so a row whose extension column is SQL NULL does
            // not match, because NULL = '' is never true in SQLite.
            return new Pair<>(KEY_ACCOUNT_NUMBER + " =? AND " + KEY_ACCOUNT_EXTENSION + " =?",
                    new String[]{config.getAccountLogin(),
                            config.getExtension() != null ? config.getExtension() : ""});
        }

        private static String getString(Cursor cursor, String column) {
            // getColumnIndex returns -1 for a column outside the projection, and the check stops
            // that index from being read.
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }

        private static int getInt(Cursor cursor, String column, int defaultValue) {
            int index = cursor.getColumnIndex(column);
            return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
        }
    }
}
