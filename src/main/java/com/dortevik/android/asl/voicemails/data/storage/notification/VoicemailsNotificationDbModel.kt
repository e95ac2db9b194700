/*
 * Stores voicemail box ids, one per row, in the single vm_box_id column of
 * "table_voicemails_notifications". The private Converter turns a model into ContentValues, reads
 * one back from a cursor row, and builds a where clause keyed by the box id. getId always returns
 * 0, so rows are matched by box id rather than by a numeric id.
 */
package com.dortevik.android.asl.voicemails.data.storage.notification

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

class VoicemailsNotificationDbModel(
  val vmBoxId: String
): ModelInterface {
  override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

  override fun getDbModelConverter(): IDbModelConverter = Converter()

  override fun getDbTable(): String = "table_voicemails_notifications"

  override fun getId(): Int = 0

  override fun getNamespace(): String = "voicemails_shown_notifications"

  companion object {
    /**
     * An empty vmBoxId marks the empty model; createWhereAndArgs builds no filter for it.
     */
    fun newEmptyModel(): VoicemailsNotificationDbModel = VoicemailsNotificationDbModel("")
  }

  private class Converter : IDbModelConverter {
    companion object {
      const val DB_COLUMN_VM_BOX_ID = "vm_box_id"
    }

    override fun convert(model: ModelInterface?): ContentValues {
      // The model must be a VoicemailsNotificationDbModel; the cast throws for any other type and
      // for null.
      val dbModel = model as VoicemailsNotificationDbModel
      val values = ContentValues()
      values.put(DB_COLUMN_VM_BOX_ID, dbModel.vmBoxId)

      return values
    }

    override fun convert(cursor: Cursor?): ModelInterface {
      // The cursor must sit on a valid row. A null or closed cursor, or one before the first or
      // after the last row, yields the empty model.
      if (cursor == null || cursor.isClosed || cursor.isAfterLast || cursor.isBeforeFirst) {
        return newEmptyModel()
      }

      val columnIndex = cursor.getColumnIndex(DB_COLUMN_VM_BOX_ID)
      return VoicemailsNotificationDbModel(cursor.getString(columnIndex))
    }

    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>>? {
      val dbModel = model as VoicemailsNotificationDbModel
      // Returning null here means no where clause is produced for the empty model.
      if (dbModel.vmBoxId.isEmpty()) {
        return null
      }

      // For vmBoxId "abc" this gives ("vm_box_id =?", ["abc"]), and the id is bound as a selection
      // argument.
      return Pair("$DB_COLUMN_VM_BOX_ID =?", arrayOf(dbModel.vmBoxId))
    }
  }
}
