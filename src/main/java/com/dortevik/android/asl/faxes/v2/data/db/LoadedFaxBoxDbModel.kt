/*
 * Maps one loaded-box marker to and from a SQLite row for the model storage manager. The nested
 * converter reads cursors, writes ContentValues, and builds the where clause that narrows a query
 * or delete to an account or to one box. FaxesRepository checks for the marker in isBoxLoaded and
 * inserts it on a box's first inbox load.
 */
package com.dortevik.android.asl.faxes.v2.data.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

/**
 * Row of table_loaded_fax_boxes: a fax box whose inbox was loaded before on this device. Faxes
 * found in a box loaded for the first time count as read.
 */
data class LoadedFaxBoxDbModel(
    val accountLogin: String,
    val accountExtension: String,
    val faxBoxId: String
) : ModelInterface {

    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    override fun getDbModelConverter(): IDbModelConverter = Converter()

    override fun getId(): Int = 0

    override fun getDbTable(): String = TABLE_NAME

    override fun getNamespace(): String = NAMESPACE

    private class Converter : IDbModelConverter {
        /**
         * A null column reads as an empty string; a missing column throws from
         * getColumnIndexOrThrow.
         */
        override fun convert(cursor: Cursor?): ModelInterface? {
            if (cursor == null) return null
            return LoadedFaxBoxDbModel(
                accountLogin = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_NUMBER)).orEmpty(),
                accountExtension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_EXTENSION)).orEmpty(),
                faxBoxId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FAX_BOX_ID)).orEmpty()
            )
        }

        override fun convert(model: ModelInterface?): ContentValues {
            // The cast throws ClassCastException for any other model type.
            val box = model as LoadedFaxBoxDbModel
            return ContentValues().apply {
                // KEY_ACCOUNT_NUMBER holds the account login.
                put(KEY_ACCOUNT_NUMBER, box.accountLogin)
                put(KEY_ACCOUNT_EXTENSION, box.accountExtension)
                put(KEY_FAX_BOX_ID, box.faxBoxId)
            }
        }

        /**
         * An empty box id widens the match to every box of the login and extension; otherwise only
         * that box matches.
         */
        override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
            val box = model as LoadedFaxBoxDbModel
            return if (box.faxBoxId.isEmpty()) {
                Pair("$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =?", arrayOf(box.accountLogin, box.accountExtension))
            } else {
                Pair(
                    "$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =? AND $KEY_FAX_BOX_ID =?",
                    arrayOf(box.accountLogin, box.accountExtension, box.faxBoxId)
                )
            }
        }
    }

    /**
     * The column keys are public so FaxesRepository can build its filter maps from them.
     */
    companion object {
        const val TABLE_NAME = "table_loaded_fax_boxes"
        const val KEY_ACCOUNT_NUMBER = "account_number"
        const val KEY_ACCOUNT_EXTENSION = "account_extension"
        const val KEY_FAX_BOX_ID = "fax_box_id"
        private const val NAMESPACE = "loaded_fax_boxes"
    }
}
