/*
 * Names the columns of devices_table and holds the SQL that creates and drops it; DevicesConverter
 * reads and writes rows through these names.
 */
package com.dortevik.android.asl.devices.db

/**
 * The account's devices as last read from the server, one row per device, keyed by account id.
 */
class DevicesTable {

    companion object {
        const val TABLE_DEVICES = "devices_table"
        const val KEY_ACCOUNT_ID = "account_id"
        const val KEY_DEVICE_ID = "device_id"
        const val KEY_DEVICE_NAME = "device_name"
        const val KEY_DEVICE_USERNAME = "device_username"
        const val KEY_DEVICE_OWNER_ID = "device_owner_id"
        const val KEY_DEVICE_TYPE = "device_type"
        const val KEY_DEVICE_ENABLED = "device_enabled"

        /**
         * table_column_id is the autoincrement key read back as dbId. No unique constraint covers
         * account and device id together, so DevicesRepository deletes matching rows before it
         * inserts.
         */
        const val CREATE_TABLE_DEVICES = "CREATE TABLE IF NOT EXISTS " +
                "$TABLE_DEVICES (table_column_id integer primary key AUTOINCREMENT, " +
                "$KEY_ACCOUNT_ID TEXT, $KEY_DEVICE_ID TEXT, $KEY_DEVICE_NAME TEXT, " +
                "$KEY_DEVICE_USERNAME TEXT, $KEY_DEVICE_OWNER_ID TEXT, $KEY_DEVICE_TYPE TEXT, " +
                "$KEY_DEVICE_ENABLED INTEGER )"

        const val DROP_TABLE_DEVICES = "DROP TABLE IF EXISTS $TABLE_DEVICES"
    }
}
