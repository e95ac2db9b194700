/*
 * Writes a MessagingBoxInfoModel as one row, with its owners list packed into a single text
 * column, and reads such a row back into a new model. Writing and reading mirror each other:
 * booleans become integers, the nullable alert flags keep null as SQL NULL, and owners are joined
 * and split with the same separator. The selection always matches the account and adds the box
 * only when one is given.
 */
package com.dortevik.android.asl.managers.storage.converters

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.DatabaseUtils
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.tables.MessagingBoxTables
import com.dortevik.android.asl.models.MessagingBoxInfoModel
import com.dortevik.android.asl.models.ModelInterface

/**
 * Maps a MessagingBoxInfoModel to a row of the messaging box table. Alert flags that are unknown
 * (null) are stored as NULL. A row is identified by login, extension and box id; a model without a
 * box id selects every box of the account.
 */
class MessagingBoxConverter : IDbModelConverter {

    override fun convert(model: ModelInterface?): ContentValues {
        val box = model as MessagingBoxInfoModel
        return ContentValues().apply {
            put(MessagingBoxTables.KEY_ACCOUNT_NUMBER, box.accountNumber)
            put(MessagingBoxTables.KEY_ACCOUNT_EXTENSION, box.accountExtenstion)
            put(MessagingBoxTables.KEY_BOX_ID, box.boxId)
            put(MessagingBoxTables.KEY_NAME, box.name)
            put(MessagingBoxTables.KEY_NUMBER, box.number)
            put(MessagingBoxTables.KEY_IS_SHARED, DatabaseUtils.toInt(box.isShared))
            putNullableBoolean(MessagingBoxTables.KEY_IS_MESSAGE_ALERTS, box.isMessageAlerts)
            putNullableBoolean(MessagingBoxTables.KEY_IS_COWORKERS_ALERTS, box.isCoworkersAlerts)
            // Because the owners are joined with OWNERS_SEPARATOR, no owner id may contain that
            // separator, or it comes back split into two ids. An empty list is stored as an empty
            // string.
            put(MessagingBoxTables.KEY_OWNERS, box.owners.joinToString(MessagingBoxTables.OWNERS_SEPARATOR))
        }
    }

    override fun convert(cursor: Cursor?): ModelInterface {
        if (cursor == null) {
            // A null cursor yields the model from createEmptyModel instead of throwing.
            return MessagingBoxInfoModel.createEmptyModel()
        }
        // Splitting an empty string gives one empty element, which the filter drops, so an empty
        // owners list comes back as an empty list. A NULL column also ends up as an empty list.
        val owners = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_OWNERS)
            ?.split(MessagingBoxTables.OWNERS_SEPARATOR)
            ?.filter { it.isNotEmpty() }
            ?: emptyList()
        // Null string columns fall back to empty strings, except the name, which stays nullable.
        return MessagingBoxInfoModel(
            dbId = DatabaseUtils.getInt(cursor, MessagingBoxTables.KEY_TABLE_COLUMN_ID, MessagingBoxInfoModel.INVALID_DB_ID),
            accountNumber = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_ACCOUNT_NUMBER) ?: "",
            accountExtenstion = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_ACCOUNT_EXTENSION) ?: "",
            boxId = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_BOX_ID) ?: "",
            name = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_NAME),
            number = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_NUMBER) ?: "",
            isShared = DatabaseUtils.getBoolean(cursor, MessagingBoxTables.KEY_IS_SHARED, false),
            isMessageAlerts = getNullableBoolean(cursor, MessagingBoxTables.KEY_IS_MESSAGE_ALERTS),
            isCoworkersAlerts = getNullableBoolean(cursor, MessagingBoxTables.KEY_IS_COWORKERS_ALERTS),
            owners = owners
        )
    }

    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val box = model as MessagingBoxInfoModel
        val accountWhere = "${MessagingBoxTables.KEY_ACCOUNT_NUMBER} =? AND ${MessagingBoxTables.KEY_ACCOUNT_EXTENSION} =?"
        // An empty box id leaves the box out of the selection, so deleting through it clears every
        // box of that login and extension.
        return if (box.boxId.isEmpty()) {
            Pair(accountWhere, arrayOf(box.accountNumber, box.accountExtenstion))
        } else {
            Pair("$accountWhere AND ${MessagingBoxTables.KEY_BOX_ID} =?",
                arrayOf(box.accountNumber, box.accountExtenstion, box.boxId))
        }
    }

    private fun ContentValues.putNullableBoolean(key: String, value: Boolean?) {
        if (value == null) putNull(key) else put(key, DatabaseUtils.toInt(value))
    }

    /**
     * A missing column (index below zero) and a NULL value both give null, which keeps the three
     * states that putNullableBoolean wrote.
     */
    private fun getNullableBoolean(cursor: Cursor, column: String): Boolean? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) null else DatabaseUtils.toBoolean(cursor.getInt(index))
    }
}
