/*
 * Records which chat channels have had a notification shown, as rows in the
 * table_chat_notifications SQLite table that hold only a channel_id. The nested Converter writes
 * that id to ContentValues, reads it back from the current cursor row, and builds a channel_id
 * filter that targets a single row.
 */
package com.dortevik.android.asl.chat.models.storage

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

class ChatNotificationStorageApiModel(val channelId: String) : ModelInterface {

    override fun getDbTable(): String {
        return "table_chat_notifications"
    }

    /**
     * Always 0; channelId is the only field, and it serves as the row key in createWhereAndArgs.
     */
    override fun getId(): Int {
        return 0
    }

    override fun getNamespace(): String {
        return "chat_shown_notifications"
    }

    override fun getStorageType(): ModelStorageType {
        return ModelStorageType.SQLITE_DB
    }

    override fun getDbModelConverter(): IDbModelConverter {
        return Converter()
    }

    private class Converter : IDbModelConverter {
        override fun convert(model: ModelInterface?): ContentValues {
            val typingUser = model as ChatNotificationStorageApiModel
            val values = ContentValues()
            values.put("channel_id", typingUser.channelId)
            return values
        }

        /**
         * A cursor that is null, closed or not positioned on a row yields a model with an empty
         * channelId.
         */
        override fun convert(cursor: Cursor?): ModelInterface {
            return if (cursor != null && !cursor.isClosed && !cursor.isAfterLast && !cursor.isBeforeFirst) {
                ChatNotificationStorageApiModel(
                    cursor.getString(cursor.getColumnIndex("channel_id"))
                )
            } else newEmptyModel()
        }

        override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>>? {
            val typingUser = model as ChatNotificationStorageApiModel
            // An empty channelId, such as the one from newEmptyModel, gives a null filter instead
            // of matching rows that have an empty id.
            return if (typingUser.channelId.isEmpty()) {
                null
            } else Pair(
                "channel_id =?",
                arrayOf(typingUser.channelId)
            )
        }
    }

    companion object {
        fun newEmptyModel(): ChatNotificationStorageApiModel {
            return ChatNotificationStorageApiModel("")
        }
    }
}
