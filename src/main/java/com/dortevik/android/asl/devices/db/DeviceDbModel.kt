/*
 * A devices_table row that also tells the shared model storage how to store it: in SQLite, in that
 * table, through DevicesConverter and under its namespace. createEmptyModel builds the templates
 * that the converter turns into where clauses for queries and deletes.
 */
package com.dortevik.android.asl.devices.db

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

/**
 * One row of devices_table. An empty deviceId makes the model a template for all devices of the
 * account in queries and deletes.
 */
data class DeviceDbModel(
    val dbId: Int = INVALID_DB_ID,
    val accountId: String,
    val deviceId: String,
    val name: String?,
    val username: String?,
    val ownerId: String?,
    val deviceType: String?,
    val enabled: Boolean
) : ModelInterface {

    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    override fun getDbModelConverter(): IDbModelConverter = DevicesConverter()

    override fun getId(): Int = dbId

    override fun getDbTable(): String = DevicesTable.TABLE_DEVICES

    override fun getNamespace(): String = DEVICES_NAMESPACE

    companion object {
        /**
         * Marks a model that has not been stored; rows read back carry their table_column_id as
         * dbId instead.
         */
        private const val INVALID_DB_ID = -1
        private const val DEVICES_NAMESPACE = "kazoo_devices"

        /**
         * Given only accountId, the template matches every device of that account; given both ids,
         * it matches one device. DevicesRepository.getLocallyByAccountId calls it with no
         * arguments and filters by account_id separately.
         */
        fun createEmptyModel(accountId: String = "", deviceId: String = ""): DeviceDbModel =
            DeviceDbModel(
                accountId = accountId,
                deviceId = deviceId,
                name = null,
                username = null,
                ownerId = null,
                deviceType = null,
                enabled = false
            )
    }
}
