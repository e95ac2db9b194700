/*
 * Maps BookContactDbModel to and from rows of the book contacts table. Reading copies four text
 * columns from the cursor's current row into a new model. Writing puts the same four columns into
 * ContentValues. createWhereAndArgs turns a model's account and book type into a parameterised row
 * filter.
 */
package com.dortevik.android.asl.bookcontacts.db

import android.content.ContentValues
import android.database.Cursor
import android.util.Pair

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface

class BookContactsConverter : IDbModelConverter {
    /**
     * Returns null only for a null cursor; it reads the row the cursor is already on and does not
     * move the cursor.
     */
    override fun convert(cursor: Cursor?): ModelInterface? {
        if (cursor != null) {
            // These column names must match those in CREATE_TABLE_BOOK_CONTACTS.
            val accountId = cursor.getString(cursor.getColumnIndex("account_number"))
            val bookType = cursor.getString(cursor.getColumnIndex(BookContactsTable.KEY_BOOK_TYPE))
            val name = cursor.getString(cursor.getColumnIndex(BookContactsTable.KEY_CONTACT_NAME))
            val contactNumbers = cursor.getString(cursor.getColumnIndex(BookContactsTable.KEY_CONTACT_NUMBERS))
            // dbId is not read from the cursor, so the model keeps its default id.
            return BookContactDbModel(
                accountId = accountId,
                bookType = bookType,
                name = name,
                numbers = contactNumbers
            )
        }
        return null
    }

    override fun convert(model: ModelInterface?): ContentValues {
        // A null model or a model of another type makes this cast throw.
        val bookContact = model as BookContactDbModel
        val values = ContentValues()
        // table_column_id is not set, so SQLite assigns it through AUTOINCREMENT on insert.
        values.put("account_number", bookContact.accountId)
        values.put(BookContactsTable.KEY_BOOK_TYPE, bookContact.bookType)
        values.put(BookContactsTable.KEY_CONTACT_NAME, bookContact.name)
        values.put(BookContactsTable.KEY_CONTACT_NUMBERS, bookContact.numbers)
        return values
    }

    override fun createWhereAndArgs(model: ModelInterface?): Pair<String, Array<String>> {
        val bookContact = model as BookContactDbModel
        val accountId = bookContact.accountId
        val bookType = bookContact.bookType
        // For account "a1" and book type "x", this gives a clause matching rows where
        // account_number is "a1" and book_type is "x", with both values passed as bound arguments.
        return Pair(
            "account_number =?  AND ${BookContactsTable.KEY_BOOK_TYPE} =? ",
            arrayOf(accountId, bookType)
        )
    }
}
