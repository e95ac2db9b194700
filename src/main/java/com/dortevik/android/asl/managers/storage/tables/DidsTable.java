/*
 * Each DID row belongs to an account through the shared login and extension columns and holds one
 * DID.
 */
package com.dortevik.android.asl.managers.storage.tables;

/**
 * The messaging DIDs (SMS numbers) of an account.
 */
public class DidsTable extends AccountRelationTable {

    public static final String TABLE_DIDS = "dids_table";
    public static final String KEY_DID = "did";

    public static final String CREATE_TABLE_DIDS = "CREATE TABLE IF NOT EXISTS " + TABLE_DIDS
            + " (" + ACCOUNT_RELATION_COLUMNS + ", " + KEY_DID + " TEXT);";
}
