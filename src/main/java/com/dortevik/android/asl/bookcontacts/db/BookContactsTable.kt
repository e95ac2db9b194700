/*
 * Holds the table and column names for cached book contacts and the SQL that creates the table
 * only if it does not already exist.
 */
package com.dortevik.android.asl.bookcontacts.db

import com.dortevik.android.asl.managers.storage.tables.AccountRelationTable

@SuppressWarnings("UnusedPrivateMember")
class BookContactsTable: AccountRelationTable() {

    companion object {

        const val TABLE_BOOK_CONTACTS = "book_contacts_table"
        const val KEY_BOOK_TYPE = "book_type"
        const val KEY_CONTACT_NAME = "contact_name"
        const val KEY_CONTACT_NUMBERS = "contact_numbers"

        /**
         * Each row has an auto-increment id, then account_number, book type, name and numbers as
         * text; BookContactsConverter reads and writes these names.
         */
        const val CREATE_TABLE_BOOK_CONTACTS = "CREATE TABLE IF NOT EXISTS " +
                "$TABLE_BOOK_CONTACTS (table_column_id integer primary key AUTOINCREMENT, " +
                "account_number TEXT, $KEY_BOOK_TYPE TEXT, " +
                "$KEY_CONTACT_NAME TEXT, $KEY_CONTACT_NUMBERS TEXT )"
    }
}
