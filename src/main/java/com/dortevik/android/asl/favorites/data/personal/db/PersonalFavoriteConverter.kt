/*
 * Maps rows of the device-contact favorites table to PersonalFavoriteDbModel and back, and builds
 * the where clause that picks one favorite by lookup key or every favorite of an account login and
 * extension. Reading a row, writing a model and selecting rows go through the three overrides, and
 * all of them use the column names of PersonalFavoriteTable.
 */
package com.dortevik.android.asl.favorites.data.personal.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair
import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteTable.Companion.KEY_ACCOUNT_EXTENSION
import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteTable.Companion.KEY_ACCOUNT_NUMBER
import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteTable.Companion.KEY_CONTACT_ID
import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteTable.Companion.KEY_LOOKUP_KEY
import com.dortevik.android.asl.favorites.data.personal.db.PersonalFavoriteTable.Companion.KEY_NAME
import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface

class PersonalFavoriteConverter : IDbModelConverter {

    override fun convert(cursor: Cursor?): ModelInterface? {
        if (cursor == null) return null
        // Name is the only column kept nullable: a NULL name stays null, while NULL text in the
        // other columns becomes an empty string.
        val nameIndex = cursor.getColumnIndexOrThrow(KEY_NAME)
        return PersonalFavoriteDbModel(
            dbId = cursor.getInt(cursor.getColumnIndexOrThrow("table_column_id")),
            lookupKey = cursor.getString(cursor.getColumnIndexOrThrow(KEY_LOOKUP_KEY)).orEmpty(),
            contactId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CONTACT_ID)),
            name = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
            accountLogin = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_NUMBER)).orEmpty(),
            extension = cursor.getString(cursor.getColumnIndexOrThrow(KEY_ACCOUNT_EXTENSION)).orEmpty()
        )
    }

    override fun convert(model: ModelInterface?): ContentValues {
        // Casting throws for null or another model type; the id is left out so the table assigns
        // it, and a null name is written as SQL NULL.
        val favorite = model as PersonalFavoriteDbModel
        return ContentValues().apply {
            put(KEY_ACCOUNT_NUMBER, favorite.accountLogin)
            put(KEY_ACCOUNT_EXTENSION, favorite.extension)
            put(KEY_CONTACT_ID, favorite.contactId)
            put(KEY_LOOKUP_KEY, favorite.lookupKey)
            put(KEY_NAME, favorite.name)
        }
    }

    /**
     * One favorite of the account by lookup key, or all of them when the model has none.
     */
    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val favorite = model as PersonalFavoriteDbModel
        // Example: an empty lookup key with login "100" and extension "12" selects all favorites
        // of that pair; contact id and name are never matched.
        return if (favorite.lookupKey.isEmpty()) {
            Pair("$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =?", arrayOf(favorite.accountLogin, favorite.extension))
        } else {
            Pair(
                "$KEY_ACCOUNT_NUMBER =? AND $KEY_ACCOUNT_EXTENSION =? AND $KEY_LOOKUP_KEY =?",
                arrayOf(favorite.accountLogin, favorite.extension, favorite.lookupKey)
            )
        }
    }
}
