/*
 * Declares two per-account preference tables. Each starts with the shared row id, login and
 * extension columns and then adds its own settings columns. Both create statements use IF NOT
 * EXISTS, so running them again keeps existing tables as they are.
 */
package com.dortevik.android.asl.managers.storage.tables;

/**
 * Per-account preference tables: advanced (caller id) and voicemail preferences.
 */
public class PreferencesTables extends AccountRelationTable {

    public static final String TABLE_ADVANCED = "advanced_table";
    public static final String KEY_OUTGOING_CALLER_ID = "outgoing_caller_id";

    public static final String CREATE_TABLE_ADVANCED = "CREATE TABLE IF NOT EXISTS " + TABLE_ADVANCED
            + " (" + ACCOUNT_RELATION_COLUMNS
            + ", " + KEY_OUTGOING_CALLER_ID + " TEXT);";

    public static final String TABLE_VOICEMAIL_PREFS = "voicemail_prefs_table";
    public static final String KEY_PICKUP_TIME = "pickup_time";
    public static final String KEY_VOICEMAIL_MONITORING = "voicemail_monitoring";

    /**
     * Both voicemail settings are stored as INTEGER columns.
     */
    public static final String CREATE_TABLE_VOICEMAIL_PREFS = "CREATE TABLE IF NOT EXISTS " + TABLE_VOICEMAIL_PREFS
            + " (" + ACCOUNT_RELATION_COLUMNS
            + ", " + KEY_PICKUP_TIME + " INTEGER"
            + ", " + KEY_VOICEMAIL_MONITORING + " INTEGER);";
}
