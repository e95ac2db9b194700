/*
 * Holds the table and column names shared with ExtensionFavoriteConverter and the statement that
 * creates the table; IF NOT EXISTS lets it run again without error once the table exists.
 */
package com.dortevik.android.asl.favorites.data.extension.db

/**
 * Favorite company extensions, per account login and extension.
 */
class ExtensionFavoriteTable {
    companion object {
        const val TABLE_NAME = "extension_favorite_table"
        const val KEY_ACCOUNT_NUMBER = "account_number"
        const val KEY_ACCOUNT_EXTENSION = "account_extension"
        const val KEY_FAVORITE_EXTENSION = "favorite_extension"

        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                "table_column_id integer primary key AUTOINCREMENT, " +
                "$KEY_ACCOUNT_NUMBER TEXT, $KEY_ACCOUNT_EXTENSION TEXT, $KEY_FAVORITE_EXTENSION TEXT )"
    }
}
