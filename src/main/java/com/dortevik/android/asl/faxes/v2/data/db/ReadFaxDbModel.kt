/*
 * Maps one fax's read state to and from a table_faxes row for the model storage manager.
 * FaxesRepository inserts rows for newly seen inbound faxes and reads all of an account's rows
 * through an empty-id template. It also replaces a row when the fax is opened and deletes it when
 * the fax is deleted.
 */
package com.dortevik.android.asl.faxes.v2.data.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

/**
 * Row of table_faxes: whether an inbound fax is unread, per account login and extension. An empty
 * faxId makes the model a template for all faxes of the account.
 */
data class ReadFaxDbModel(
    val accountLogin: String,
    val accountExtension: String,
    val faxId: String,
    val isUnread: Boolean
) : ModelInterface {

    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    override fun getDbModelConverter(): IDbModelConverter = Converter()

    override fun getId(): Int = 0

    override fun getDbTable(): String = TABLE_NAME

    override fun getNamespace(): String = NAMESPACE

    private class Converter : IDbModelConverter {
        /**
         * Any non-zero fax_is_unread reads as unread; null text columns read as empty strings.
         */
        override fun convert(cursor: Cursor?): ModelInterface? {
            if (cursor == null) return null
            return ReadFaxDbModel(
                accountLogin = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_NUMBER)).orEmpty(),
                accountExtension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_EXTENSION)).orEmpty(),
                faxId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FAX_ID)).orEmpty(),
                isUnread = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_IS_UNREAD)) != 0
            )
        }

        override fun convert(model: ModelInterface?): ContentValues {
            // The cast throws ClassCastException for any other model type.
            val fax = model as ReadFaxDbModel
            return ContentValues().apply {
                put(KEY_ACCOUNT_NUMBER, fax.accountLogin)
                put(KEY_ACCOUNT_EXTENSION, fax.accountExtension)
                put(KEY_FAX_ID, fax.faxId)
                // Booleans are stored as 1 and 0, matching the != 0 check when reading.
                put(KEY_IS_UNREAD, if (fax.isUnread) 1 else 0)
            }
        }

        /**
         * With a fax id, the clause targets that one fax of the account, as used when marking it
         * read or deleting it.
         */
        override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
            val fax = model as ReadFaxDbModel
            return if (fax.faxId.isEmpty()) {
                Pair("$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =?", arrayOf(fax.accountLogin, fax.accountExtension))
            } else {
                Pair(
                    "$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =? AND $KEY_FAX_ID =?",
                    arrayOf(fax.accountLogin, fax.accountExtension, fax.faxId)
                )
            }
        }
    }

    /**
     * KEY_ACCOUNT_NUMBER stores the login; the key constants are shared with FaxesRepository's
     * filter maps.
     */
    companion object {
        const val TABLE_NAME = "table_faxes"
        const val KEY_ACCOUNT_NUMBER = "account_number"
        const val KEY_ACCOUNT_EXTENSION = "account_extension"
        const val KEY_FAX_ID = "fax_id"
        const val KEY_IS_UNREAD = "fax_is_unread"
        private const val NAMESPACE = "read_faxes"
    }
}
