/*
 * Maps rows of the shared favorites table to SharedFavoriteDbModel and back, and builds the where
 * clause that picks one favorite by name and numbers or every favorite of an account login and
 * extension. Each override uses the column names of SharedFavoriteTable.
 */
package com.dortevik.android.asl.favorites.data.shared.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteTable.Companion.KEY_ACCOUNT_EXTENSION
import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteTable.Companion.KEY_ACCOUNT_NUMBER
import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteTable.Companion.KEY_NAME
import com.dortevik.android.asl.favorites.data.shared.db.SharedFavoriteTable.Companion.KEY_NUMBERS
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface

class SharedFavoriteConverter : IDbModelConverter {

    override fun convert(cursor: Cursor?): ModelInterface? {
        if (cursor == null) return null
        // Reads the cursor's current row; a missing column throws and NULL text turns into an
        // empty string, so every model field is non-null.
        return SharedFavoriteDbModel(
            dbId = cursor.getInt(cursor.getColumnIndexOrThrow("table_column_id")),
            accountLogin = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_NUMBER)).orEmpty(),
            accountExtension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_EXTENSION)).orEmpty(),
            name = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NAME)).orEmpty(),
            numbers = cursor.getString(cursor.getColumnIndexOrThrow(KEY_NUMBERS)).orEmpty()
        )
    }

    override fun convert(model: ModelInterface?): ContentValues {
        // Casting throws for null or another model type; dbId is not written, so the table assigns
        // the key.
        val favorite = model as SharedFavoriteDbModel
        return ContentValues().apply {
            put(KEY_ACCOUNT_NUMBER, favorite.accountLogin)
            put(KEY_ACCOUNT_EXTENSION, favorite.accountExtension)
            put(KEY_NAME, favorite.name)
            put(KEY_NUMBERS, favorite.numbers)
        }
    }

    /**
     * One favorite of the account by name and numbers, or all of them when the model has no name.
     */
    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val favorite = model as SharedFavoriteDbModel
        // Example: the model from SharedFavoriteDbModel.createEmptyModel("100", "12") has an empty
        // name and selects all favorites of login 100, extension 12; otherwise the numbers must
        // match the stored comma-joined text exactly.
        return if (favorite.name.isEmpty()) {
            Pair("$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =?", arrayOf(favorite.accountLogin, favorite.accountExtension))
        } else {
            Pair(
                "$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =? AND $KEY_NAME =? AND $KEY_NUMBERS =?",
                arrayOf(favorite.accountLogin, favorite.accountExtension, favorite.name, favorite.numbers)
            )
        }
    }
}
