/*
 * Maps a chat channel to and from a row of the table_chat_channels SQLite table. A model is built
 * either from a ChatChannelDomainModel or from a cursor row through the nested Converter. Building
 * from the domain model flattens the last sender and the recipient to their chat user ids.
 * Converter writes a model as ContentValues, reads the current cursor row back into a model, and
 * builds the channel_id filter that targets one row. When the cursor is not on a row, reading
 * returns the empty model instead of failing.
 */
package com.dortevik.android.asl.chat.models.storage

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.chat.models.ChatChannelDomainModel
import com.dortevik.android.asl.chat.models.ChatUserDomainModel
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType
import com.dortevik.android.messaging.Message.Direction

class ChannelStorageApiModel : ModelInterface {
    val channelId: String
    val displayName: String
    val lastText: String
    val lastMedia: String
    val lastSenderChatUserId: String
    val lastMessageTs: Long
    val lastMessageDirection: Direction
    val unreadCount: Long
    val recipientChatUserId: String
    val isDirectChannel: Boolean


    /**
     * In this file, only newEmptyModel and the cursor Converter call this; they pass user ids that
     * are already flattened, while other code builds instances from a ChatChannelDomainModel.
     */
    private constructor(channelId: String, isDirectChannel: Boolean, displayName: String, lastText: String,
                        lastMedia: String, lastSenderChatUserId: String, lastMessageTs: Long,
                        lastMessageDirection: Direction, unreadCount: Long, recipientChatUserId: String) {
        this.channelId = channelId
        this.isDirectChannel = isDirectChannel
        this.displayName = displayName
        this.lastText = lastText
        this.lastMedia = lastMedia
        this.lastSenderChatUserId = lastSenderChatUserId
        this.lastMessageTs = lastMessageTs
        this.lastMessageDirection = lastMessageDirection
        this.unreadCount = unreadCount
        this.recipientChatUserId = recipientChatUserId
    }

    companion object {
        // The direct-channel flag is stored in the database as an integer (1 or 0)
        fun isDirectChannel(channel: ChannelStorageApiModel): Int {
            return if (channel.isDirectChannel) 1 else 0
        }

        /**
         * Returned when a cursor has no current row; its empty channelId makes createWhereAndArgs
         * return null, so this model yields no row filter.
         */
        fun newEmptyModel(): ChannelStorageApiModel {
            return ChannelStorageApiModel(
                "",
                false,
                "",
                "",
                "",
                "",
                0,
                Direction.UNKNOWN,
                0,
                ""
            )
        }

        /**
         * Flattens a user to its chat user id and gives an empty string when there is no user, for
         * example a channel with no last sender yet.
         */
        private fun getChatUserId(user: ChatUserDomainModel?): String {
            return if (user == null || user.chatUserId == null) "" else user.chatUserId
        }

        /**
         * Reverses isDirectChannel(channel) when reading rows: any nonzero value counts as direct,
         * so 1 and 2 both give true and only 0 gives false.
         */
        fun getIsDirectChannel(value: Int): Boolean {
            return value != 0
        }
    }
    constructor(channel: ChatChannelDomainModel) {
        channelId = channel.id
        displayName = channel.displayName
        lastText = channel.lastText
        lastMedia = channel.lastMedia
        lastSenderChatUserId = getChatUserId(
            channel.lastSender
        )
        lastMessageTs = channel.lastMessageTs
        lastMessageDirection = channel.lastMessageDirection
        unreadCount = channel.unreadCount
        recipientChatUserId = getChatUserId(channel.recipient)
        isDirectChannel = channel.isDirectChannel
    }

   override fun getDbTable(): String {
        return "table_chat_channels"
    }

    /**
     * Every instance reports 0, so this id cannot tell channels apart; the channelId used in
     * createWhereAndArgs is what identifies a row.
     */
    override fun getId(): Int {
        return 0
    }

    override fun getNamespace(): String {
        return "chat_channels_list"
    }

    override fun getStorageType(): ModelStorageType {
        return ModelStorageType.SQLITE_DB
    }

    override fun getDbModelConverter(): IDbModelConverter {
        return Converter()
    }

    class Converter : IDbModelConverter {
        override fun convert(model: ModelInterface?): ContentValues {
            val channel = model as ChannelStorageApiModel
            val values = ContentValues()
            values.put("channel_id", channel.channelId)
            values.put("channel_is_direct", isDirectChannel(channel))
            values.put("display_name", channel.displayName)
            values.put("last_created_ts", channel.lastMessageTs)
            // Direction is stored as its enum ordinal, so reordering the Direction constants would
            // change the meaning of rows already written; reading goes back through
            // Direction.fromRawValue.
            values.put("last_direction", channel.lastMessageDirection.ordinal)
            values.put("last_message", channel.lastText)
            values.put("last_media", channel.lastMedia)
            values.put("last_sender_id", channel.lastSenderChatUserId)
            values.put("unread_count", channel.unreadCount)
            values.put("recipient_id", channel.recipientChatUserId)
            return values
        }

        override fun convert(cursor: Cursor?): ModelInterface {
            // Reads only when the cursor is open and positioned on a row; a null, closed,
            // before-first or after-last cursor yields the empty model rather than an exception.
            return if (cursor != null && !cursor.isClosed && !cursor.isAfterLast && !cursor.isBeforeFirst) {
                ChannelStorageApiModel(
                    cursor.getString(cursor.getColumnIndex("channel_id")),
                    getIsDirectChannel(
                        cursor.getInt(cursor.getColumnIndex("channel_is_direct"))
                    ),
                    cursor.getString(cursor.getColumnIndex("display_name")),
                    cursor.getString(cursor.getColumnIndex("last_message")),
                    cursor.getString(cursor.getColumnIndex("last_media")),
                    cursor.getString(cursor.getColumnIndex("last_sender_id")),
                    cursor.getLong(cursor.getColumnIndex("last_created_ts")),
                    Direction.fromRawValue(
                        cursor.getInt(cursor.getColumnIndex("last_direction"))
                    ),
                    cursor.getLong(cursor.getColumnIndex("unread_count")),
                    cursor.getString(cursor.getColumnIndex("recipient_id"))
                )
            } else newEmptyModel()
        }

        override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>>? {
            // A null model, or a model of another type, makes this cast throw an exception instead
            // of returning null.
            val channelId = (model as ChannelStorageApiModel).channelId
            // An empty channelId, as in the empty model, gives no filter; otherwise rows are
            // matched by channel_id, so channel "abc" gives the argument array ["abc"].
            return if (channelId.isEmpty()) {
                null
            } else Pair(
                "channel_id =? ",
                arrayOf(channelId)
            )
        }
    }
}
