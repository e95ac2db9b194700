/*
 * Converts a UserModel to nine columns and back, reading through the UserModel constructor. It
 * selects rows by user id, narrowed by login when the model has one. The photo and do-not-disturb
 * booleans are stored as integers via DatabaseUtils.toInt and read back with getBoolean.
 */
package com.dortevik.android.asl.managers.storage.converters

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.managers.storage.DatabaseUtils
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.managers.storage.tables.UsersTable
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.UserModel

/**
 * Maps a UserModel to a row of the users table. A row is identified by login and user id; a model
 * without a login selects the user's rows of every login.
 */
class UsersConverter : IDbModelConverter {

    override fun convert(model: ModelInterface?): ContentValues {
        val user = model as UserModel
        return ContentValues().apply {
            put(UsersTable.KEY_ACCOUNT_NUMBER, user.accountNumber)
            put(UsersTable.KEY_USER_ID, user.userId)
            put(UsersTable.KEY_FIRST_NAME, user.firstName)
            put(UsersTable.KEY_LAST_NAME, user.lastName)
            put(UsersTable.KEY_USERNAME, user.username)
            put(UsersTable.KEY_PRESENCE_ID, user.presenceId)
            // Photo is a boolean flag here, stored as an integer.
            put(UsersTable.KEY_PHOTO, DatabaseUtils.toInt(user.photo))
            put(UsersTable.KEY_REVISION, user.revision)
            put(UsersTable.KEY_DO_NOT_DISTURB, DatabaseUtils.toInt(user.doNotDisturb))
        }
    }

    override fun convert(cursor: Cursor?): ModelInterface {
        if (cursor == null) {
            return UserModel.createEmptyModel()
        }
        // Arguments are positional, so their order must stay that of the UserModel constructor;
        // since most of them are strings, a swap would still compile and silently mix up fields.
        // Null string columns become empty strings, and INVALID_DB_ID is the id fallback.
        return UserModel(
            DatabaseUtils.getInt(cursor, UsersTable.KEY_TABLE_COLUMN_ID, UserModel.INVALID_DB_ID),
            DatabaseUtils.getString(cursor, UsersTable.KEY_ACCOUNT_NUMBER) ?: "",
            DatabaseUtils.getString(cursor, UsersTable.KEY_USER_ID) ?: "",
            DatabaseUtils.getString(cursor, UsersTable.KEY_FIRST_NAME) ?: "",
            DatabaseUtils.getString(cursor, UsersTable.KEY_LAST_NAME) ?: "",
            DatabaseUtils.getString(cursor, UsersTable.KEY_USERNAME) ?: "",
            DatabaseUtils.getString(cursor, UsersTable.KEY_PRESENCE_ID) ?: "",
            DatabaseUtils.getBoolean(cursor, UsersTable.KEY_PHOTO, false),
            DatabaseUtils.getString(cursor, UsersTable.KEY_REVISION) ?: "",
            DatabaseUtils.getBoolean(cursor, UsersTable.KEY_DO_NOT_DISTURB, false)
        )
    }

    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val user = model as UserModel
        // An empty login drops the login condition, so the user id matches across every stored
        // login. Example: login "" and user u1 give one placeholder and one argument.
        return if (user.accountNumber.isEmpty()) {
            Pair("${UsersTable.KEY_USER_ID} =?", arrayOf(user.userId))
        } else {
            Pair(
                "${UsersTable.KEY_ACCOUNT_NUMBER} =? AND ${UsersTable.KEY_USER_ID} =?",
                arrayOf(user.accountNumber, user.userId)
            )
        }
    }
}
