/*
 * Describes one messaging box owner row kept in SQLite. The model reports its table, namespace and
 * converter to the storage layer, and its companion builds a placeholder with blank box and owner
 * ids.
 */
package com.dortevik.android.asl.models

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.converters.MessagingBoxOwnerConverter

data class MessagingBoxOwnerModel(val dbId: Int = INVALID_DB_ID, val accountNumber : String, val accountExtenstion : String, val boxId : String, val ownerId : String) : ModelInterface {
    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB
    override fun getId(): Int = dbId
    override fun getDbTable(): String = "message_box_owner_table"
    override fun getNamespace(): String = "MessagingBoxOwner"
    /**
     * A new converter instance is created on every call.
     */
    override fun getDbModelConverter(): IDbModelConverter? = MessagingBoxOwnerConverter()

    companion object {
        // Default dbId for models built without an id; getId returns this value as is.
        const val INVALID_DB_ID = -1

        // dbId is left at its default (INVALID_DB_ID)
        fun createEmptyModel(login : String = "", ext : String = ""): MessagingBoxOwnerModel {
            return MessagingBoxOwnerModel(accountNumber = login, accountExtenstion = ext, boxId = "", ownerId = "")
        }
    }
}
