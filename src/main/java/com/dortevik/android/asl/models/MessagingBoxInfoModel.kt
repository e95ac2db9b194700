/*
 * Describes one messaging box of an account and tells the storage layer how to persist it. It
 * names the SQLite table "message_box_table", the converter MessagingBoxConverter and the
 * namespace "MessagingBox". dbId defaults to INVALID_DB_ID (-1), and getId returns it unchanged.
 * createEmptyModel builds a blank placeholder for a login and extension.
 */
package com.dortevik.android.asl.models

import androidx.annotation.Keep
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.converters.MessagingBoxConverter

@Keep
data class MessagingBoxInfoModel(
    val dbId: Int = INVALID_DB_ID,
    val accountNumber: String,
    val accountExtenstion: String,
    val boxId: String,
    var name: String?,
    val number: String,
    val isShared: Boolean,
    var isMessageAlerts: Boolean?,
    var isCoworkersAlerts: Boolean?,
    var owners: List<String> = listOf(),
    var meta: BoxesMetaData? = null
): ModelInterface
{
    // Pairs a position with a total box count.
    data class BoxesMetaData(val index: Int, val boxesCount: Int)

    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    // Returns a new converter on every call.
    override fun getDbModelConverter(): IDbModelConverter  = MessagingBoxConverter()

    override fun getId(): Int {
        return dbId
    }

    override fun getDbTable(): String = "message_box_table"

    override fun getNamespace(): String = "MessagingBox"
    companion object {
        const val INVALID_DB_ID = -1
        /**
         * Every string field is blank, both alert flags are null (unset rather than false), and
         * meta stays null.
         */
        fun createEmptyModel(
            login: String = "",
            ext: String = ""
        ) =
            MessagingBoxInfoModel(
                accountNumber = login,
                accountExtenstion = ext,
                boxId = "",
                name = "",
                number = "",
                isShared = false,
                isMessageAlerts = null,
                isCoworkersAlerts = null,
                owners = emptyList())
    }
}
