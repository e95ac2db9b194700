/*
 * Maps rows of the extension favorites table to ExtensionFavoriteDbModel and back, and builds the
 * where clause that selects one favorite or every favorite of an account login and extension.
 * Reading a row, writing a model and selecting rows for a model go through the three overrides,
 * which all use the column names of ExtensionFavoriteTable.
 */
package com.dortevik.android.asl.favorites.data.extension.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.favorites.data.extension.db.ExtensionFavoriteTable.Companion.KEY_ACCOUNT_EXTENSION
import com.dortevik.android.asl.favorites.data.extension.db.ExtensionFavoriteTable.Companion.KEY_ACCOUNT_NUMBER
import com.dortevik.android.asl.favorites.data.extension.db.ExtensionFavoriteTable.Companion.KEY_FAVORITE_EXTENSION
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface

class ExtensionFavoriteConverter : IDbModelConverter {

    override fun convert(cursor: Cursor?): ModelInterface? {
        if (cursor == null) return null
        // Reads the cursor's current row, so a missing column throws. A NULL text column becomes
        // an empty string, and the id comes from the key column table_column_id.
        return ExtensionFavoriteDbModel(
            dbId = cursor.getInt(cursor.getColumnIndexOrThrow("table_column_id")),
            account = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_NUMBER)).orEmpty(),
            extension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_EXTENSION)).orEmpty(),
            favoriteExtension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_FAVORITE_EXTENSION)).orEmpty()
        )
    }

    override fun convert(model: ModelInterface?): ContentValues {
        // A null model or one of another type makes this cast throw; the id is not written, so the
        // table assigns it.
        val favorite = model as ExtensionFavoriteDbModel
        return ContentValues().apply {
            put(KEY_ACCOUNT_NUMBER, favorite.account)
            put(KEY_ACCOUNT_EXTENSION, favorite.extension)
            put(KEY_FAVORITE_EXTENSION, favorite.favoriteExtension)
        }
    }

    /**
     * One favorite of the account, or all of them when the model has no favorite extension.
     */
    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val favorite = model as ExtensionFavoriteDbModel
        return if (favorite.favoriteExtension.isEmpty()) {
            // Example: account "100", extension "12" and an empty favorite extension give two
            // placeholders bound to "100" and "12".
            Pair("$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =?", arrayOf(favorite.account, favorite.extension))
        } else {
            Pair(
                "$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =? AND $KEY_FAVORITE_EXTENSION =?",
                arrayOf(favorite.account, favorite.extension, favorite.favoriteExtension)
            )
        }
    }
}
