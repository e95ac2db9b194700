/*
 * Converts a MessagingBoxOwnerModel to its four identifying columns and back, and builds a
 * selection whose width depends on which ids the model carries. The same model type therefore
 * serves both for a single owner row and as a filter over a box or a whole account.
 */
package com.dortevik.android.asl.managers.storage.converters

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.DatabaseUtils
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.tables.MessagingBoxTables
import com.dortevik.android.asl.models.MessagingBoxOwnerModel
import com.dortevik.android.asl.models.ModelInterface

/**
 * Maps a MessagingBoxOwnerModel to a row of the box owner table. A row is identified by login,
 * extension, box id and owner id; empty box or owner ids widen the selection.
 */
class MessagingBoxOwnerConverter : IDbModelConverter {

    override fun convert(model: ModelInterface?): ContentValues {
        val owner = model as MessagingBoxOwnerModel
        return ContentValues().apply {
            put(MessagingBoxTables.KEY_ACCOUNT_NUMBER, owner.accountNumber)
            put(MessagingBoxTables.KEY_ACCOUNT_EXTENSION, owner.accountExtenstion)
            put(MessagingBoxTables.KEY_BOX_ID, owner.boxId)
            put(MessagingBoxTables.KEY_OWNER_ID, owner.ownerId)
        }
    }

    override fun convert(cursor: Cursor?): ModelInterface {
        if (cursor == null) {
            // A null cursor returns createEmptyModel rather than failing.
            return MessagingBoxOwnerModel.createEmptyModel()
        }
        // Null strings become empty ones, so a model read from a row lacking a box or owner id
        // acts as a wider filter in createWhereAndArgs.
        return MessagingBoxOwnerModel(
            dbId = DatabaseUtils.getInt(cursor, MessagingBoxTables.KEY_TABLE_COLUMN_ID, MessagingBoxOwnerModel.INVALID_DB_ID),
            accountNumber = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_ACCOUNT_NUMBER) ?: "",
            accountExtenstion = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_ACCOUNT_EXTENSION) ?: "",
            boxId = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_BOX_ID) ?: "",
            ownerId = DatabaseUtils.getString(cursor, MessagingBoxTables.KEY_OWNER_ID) ?: ""
        )
    }

    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val owner = model as MessagingBoxOwnerModel
        // Login and extension are always required. Each optional condition pushes its argument in
        // the same step it is appended, which keeps placeholders and arguments aligned. Example:
        // box id b1 with an empty owner id gives three conditions and three arguments; with both
        // ids empty there are two, matching every owner of every box on the account.
        val where = StringBuilder("${MessagingBoxTables.KEY_ACCOUNT_NUMBER} =? AND ${MessagingBoxTables.KEY_ACCOUNT_EXTENSION} =?")
        val args = mutableListOf(owner.accountNumber, owner.accountExtenstion)
        if (owner.boxId.isNotEmpty()) {
            where.append(" AND ${MessagingBoxTables.KEY_BOX_ID} =?")
            args.add(owner.boxId)
        }
        if (owner.ownerId.isNotEmpty()) {
            where.append(" AND ${MessagingBoxTables.KEY_OWNER_ID} =?")
            args.add(owner.ownerId)
        }
        return Pair(where.toString(), args.toTypedArray())
    }
}
