/*
 * Holds the table and column names that PersonalFavoriteConverter reads and writes, and the create
 * statement; the key column table_column_id is not among the constants, so the converter names it
 * literally.
 */
package com.dortevik.android.asl.favorites.data.personal.db

/**
 * Favorite device contacts, per account login and extension, by contact id and lookup key.
 */
class PersonalFavoriteTable {
    companion object {
        const val TABLE_NAME = "favorite_table"
        const val KEY_ACCOUNT_NUMBER = "account_number"
        const val KEY_ACCOUNT_EXTENSION = "account_extension"
        const val KEY_CONTACT_ID = "favorite_contact_id"
        const val KEY_LOOKUP_KEY = "favorite_lookup_key"
        const val KEY_NAME = "favorite_name"

        const val CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_NAME (" +
                "table_column_id integer primary key AUTOINCREMENT, " +
                "$KEY_ACCOUNT_NUMBER TEXT, $KEY_ACCOUNT_EXTENSION TEXT, $KEY_CONTACT_ID INTEGER, " +
                "$KEY_LOOKUP_KEY TEXT, $KEY_NAME TEXT )"
    }
}
