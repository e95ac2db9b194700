package com.dortevik.android.asl.models

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.converters.MessagingBoxOwnerConverter

/**
 * Data class equality includes dbId, so a stored copy never equals the same owner still holding
 * INVALID_DB_ID.
 */
data class MessagingBoxOwnerModel(val dbId: Int = INVALID_DB_ID, val accountNumber : String, val accountExtenstion : String, val boxId : String, val ownerId : String) : ModelInterface {
    override val storageType: ModelStorageType
        get() = ModelStorageType.SQLITE_DB
    override val id: Int
        get() = dbId
    override val dbTable: String
        get() = "message_box_owner_table"
    override val namespace: String
        get() = "MessagingBoxOwner"
    /**
     * Each read builds a new converter instance.
     */
    override val dbModelConverter: IDbModelConverter?
        get() = MessagingBoxOwnerConverter()

    companion object {
        const val INVALID_DB_ID = -1

        // dbId is left at its default (INVALID_DB_ID)
        fun createEmptyModel(login : String = "", ext : String = ""): MessagingBoxOwnerModel {
            return MessagingBoxOwnerModel(accountNumber = login, accountExtenstion = ext, boxId = "", ownerId = "")
        }
    }
}
