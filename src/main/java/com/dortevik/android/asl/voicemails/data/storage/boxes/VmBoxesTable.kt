/*
 * Defines the column names and the create statement of the table that stores voicemail boxes: one
 * row per box, tagged with the account number and extension it was loaded for.
 */
package com.dortevik.android.asl.voicemails.data.storage.boxes

/**
 * The voicemail boxes of an account login and extension as last loaded.
 */
class VmBoxesTable {
    companion object {
        const val TABLE_NAME = "vmboxes_table"
        const val KEY_ACCOUNT_NUMBER = "account_number"
        const val KEY_ACCOUNT_EXTENSION = "account_extension"
        const val KEY_VMBOX_ID = "vmbox_id"
        const val KEY_VMBOX_NUMBER = "vmbox_number"
        const val KEY_OWNER_ID = "vmbox_owner_id"
        const val KEY_NEW = "vmbox_new"
        const val KEY_TOTAL = "vmbox_total"
        const val KEY_NAME = "vmbox_name"
        const val KEY_BOX_TYPE = "vmbox_type"

        /**
         * IF NOT EXISTS lets the statement run again without failing once the table exists; new
         * and total are the only integer columns.
         */
        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                "table_column_id integer primary key AUTOINCREMENT, " +
                "$KEY_ACCOUNT_NUMBER TEXT, $KEY_ACCOUNT_EXTENSION TEXT, $KEY_VMBOX_ID TEXT, " +
                "$KEY_VMBOX_NUMBER TEXT, $KEY_OWNER_ID TEXT, $KEY_NEW INTEGER, $KEY_TOTAL INTEGER, " +
                "$KEY_NAME TEXT, $KEY_BOX_TYPE TEXT )"
    }
}
