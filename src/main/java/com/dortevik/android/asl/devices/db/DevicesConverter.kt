/*
 * Moves DeviceDbModel data between SQLite and the model. A cursor row becomes a model on reads, a
 * model becomes ContentValues on inserts, and a model becomes a where clause with arguments on
 * queries and deletes. The column names come from DevicesTable, so changing one file means
 * changing both.
 */
package com.dortevik.android.asl.devices.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface

class DevicesConverter : IDbModelConverter {

    /**
     * Reads only the cursor's current row and does not move the cursor. Null account or device id
     * columns become "", and any enabled value other than 0 reads as true. getColumnIndexOrThrow
     * throws when a column is missing from the result.
     */
    override fun convert(cursor: Cursor?): ModelInterface? {
        if (cursor == null) return null
        return DeviceDbModel(
            dbId = cursor.getInt(cursor.getColumnIndexOrThrow("table_column_id")),
            accountId = cursor.getString(cursor.getColumnIndexOrThrow(DevicesTable.KEY_ACCOUNT_ID)).orEmpty(),
            deviceId = cursor.getString(cursor.getColumnIndexOrThrow(DevicesTable.KEY_DEVICE_ID)).orEmpty(),
            name = cursor.getString(cursor.getColumnIndexOrThrow(DevicesTable.KEY_DEVICE_NAME)),
            username = cursor.getString(cursor.getColumnIndexOrThrow(DevicesTable.KEY_DEVICE_USERNAME)),
            ownerId = cursor.getString(cursor.getColumnIndexOrThrow(DevicesTable.KEY_DEVICE_OWNER_ID)),
            deviceType = cursor.getString(cursor.getColumnIndexOrThrow(DevicesTable.KEY_DEVICE_TYPE)),
            enabled = cursor.getInt(cursor.getColumnIndexOrThrow(DevicesTable.KEY_DEVICE_ENABLED)) != 0
        )
    }

    override fun convert(model: ModelInterface?): ContentValues {
        // The cast throws for any model that is not a DeviceDbModel, including null.
        val device = model as DeviceDbModel
        return ContentValues().apply {
            // table_column_id is not put, so SQLite assigns it through AUTOINCREMENT.
            put(DevicesTable.KEY_ACCOUNT_ID, device.accountId)
            put(DevicesTable.KEY_DEVICE_ID, device.deviceId)
            put(DevicesTable.KEY_DEVICE_NAME, device.name)
            put(DevicesTable.KEY_DEVICE_USERNAME, device.username)
            put(DevicesTable.KEY_DEVICE_OWNER_ID, device.ownerId)
            put(DevicesTable.KEY_DEVICE_TYPE, device.deviceType)
            // Stores 1 or 0, which matches the != 0 test used when reading.
            put(DevicesTable.KEY_DEVICE_ENABLED, if (device.enabled) 1 else 0)
        }
    }

    /**
     * With a device id the clause selects that device of the account, without one every device of
     * the account.
     */
    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val device = model as DeviceDbModel
        // Example: account "a1" with an empty device id gives "account_id =?" with ["a1"]; device
        // id "d7" adds "AND device_id =?", giving ["a1", "d7"].
        return if (device.deviceId.isEmpty()) {
            Pair("${DevicesTable.KEY_ACCOUNT_ID} =?", arrayOf(device.accountId))
        } else {
            Pair(
                "${DevicesTable.KEY_ACCOUNT_ID} =? AND ${DevicesTable.KEY_DEVICE_ID} =?",
                arrayOf(device.accountId, device.deviceId)
            )
        }
    }
}
