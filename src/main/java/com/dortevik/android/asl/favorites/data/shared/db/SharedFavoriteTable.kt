/*
 * Holds the table and column names SharedFavoriteConverter uses and the create statement; numbers
 * are kept in one TEXT column, so a favorite's numbers are stored and matched as a single string.
 */
package com.dortevik.android.asl.favorites.data.shared.db

/**
 * Favorite shared contacts, per account login and extension, by name and comma-joined numbers.
 */
class SharedFavoriteTable {
    companion object {
        const val TABLE_NAME = "shared_favorite_table"
        const val KEY_ACCOUNT_NUMBER = "account_number"
        const val KEY_ACCOUNT_EXTENSION = "account_extension"
        const val KEY_NAME = "shared_favorite_name"
        const val KEY_NUMBERS = "shared_favorite_numbers"

        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                "table_column_id integer primary key AUTOINCREMENT, " +
                "$KEY_ACCOUNT_NUMBER TEXT, $KEY_ACCOUNT_EXTENSION TEXT, $KEY_NAME TEXT, $KEY_NUMBERS TEXT )"
    }
}
