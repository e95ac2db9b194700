/*
 * Maps stored voicemail boxes between database rows and VmBoxesDbModel for the storage layer's
 * IDbModelConverter contract. One method reads a cursor row into a model, one writes a model into
 * ContentValues, and one builds the where clause that picks rows for a model. Columns come from
 * VmBoxesTable, and the box type is stored by enum name and read back through VmBoxType.fromName.
 */
package com.dortevik.android.asl.voicemails.data.storage.boxes

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_ACCOUNT_EXTENSION
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_ACCOUNT_NUMBER
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_BOX_TYPE
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_NAME
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_NEW
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_OWNER_ID
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_TOTAL
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_VMBOX_ID
import com.dortevik.android.asl.voicemails.data.storage.boxes.VmBoxesTable.Companion.KEY_VMBOX_NUMBER
import com.dortevik.android.asl.voicemails.domain.models.VmBoxType

class VmBoxesConverter : IDbModelConverter {

    /**
     * Reads the row at the cursor's current position. A null cursor yields null, a missing column
     * throws from getColumnIndexOrThrow, and null text columns become empty strings.
     */
    override fun convert(cursor: Cursor?): ModelInterface? {
        if (cursor == null) return null
        return VmBoxesDbModel(
            dbId = cursor.getInt(cursor.getColumnIndexOrThrow("table_column_id")),
            accountLogin = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_NUMBER)).orEmpty(),
            extension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_EXTENSION)).orEmpty(),
            vmboxId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VMBOX_ID)).orEmpty(),
            vmBoxNumber = cursor.getString(cursor.getColumnIndexOrThrow(KEY_VMBOX_NUMBER)).orEmpty(),
            ownerId = cursor.getString(cursor.getColumnIndexOrThrow(KEY_OWNER_ID)).orEmpty(),
            new = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_NEW)),
            total = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TOTAL)),
            name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)).orEmpty(),
            boxType = VmBoxType.fromName(cursor.getString(cursor.getColumnIndexOrThrow(KEY_BOX_TYPE)))
        )
    }

    override fun convert(model: ModelInterface?): ContentValues {
        // The model must be a VmBoxesDbModel; a null or other model fails at this cast.
        val box = model as VmBoxesDbModel
        // dbId is not written, only the data columns.
        return ContentValues().apply {
            put(KEY_ACCOUNT_NUMBER, box.accountLogin)
            put(KEY_ACCOUNT_EXTENSION, box.extension)
            put(KEY_VMBOX_ID, box.vmboxId)
            put(KEY_VMBOX_NUMBER, box.vmBoxNumber)
            put(KEY_OWNER_ID, box.ownerId)
            put(KEY_NEW, box.new)
            put(KEY_TOTAL, box.total)
            put(KEY_NAME, box.name)
            put(KEY_BOX_TYPE, box.boxType.name)
        }
    }

    /**
     * One box of the account by id, or all of the account's boxes when the model has no id.
     */
    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val box = model as VmBoxesDbModel
        // An empty vmboxId widens the match to the whole account: login a with extension 101
        // selects every box row for that pair, while an id 42 adds the KEY_VMBOX_ID condition and
        // selects one box.
        return if (box.vmboxId.isEmpty()) {
            Pair("$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =?", arrayOf(box.accountLogin, box.extension))
        } else {
            Pair(
                "$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =? AND $KEY_VMBOX_ID =?",
                arrayOf(box.accountLogin, box.extension, box.vmboxId)
            )
        }
    }
}
