/*
 * Row model for one cached book contact in the SQLite book contacts table, converted through
 * BookContactsConverter; all of a contact's numbers are held in one string.
 */
package com.dortevik.android.asl.bookcontacts.db

import com.dortevik.android.asl.managers.storage.IDbModelConverter
import com.dortevik.android.asl.models.ModelInterface
import com.dortevik.android.asl.models.ModelStorageType

data class BookContactDbModel(
    val dbId: Int = INVALID_DB_ID,
    val accountId: String,
    val bookType: String,
    val name: String,
    val numbers: String
) : ModelInterface {
    override fun getStorageType(): ModelStorageType = ModelStorageType.SQLITE_DB

    override fun getDbModelConverter(): IDbModelConverter = BookContactsConverter()

    /**
     * Models built without an id report -1, and BookContactsConverter never sets dbId, so rows
     * read back also report -1.
     */
    override fun getId(): Int = dbId

    override fun getDbTable(): String = BookContactsTable.TABLE_BOOK_CONTACTS

    override fun getNamespace(): String = PHONE_BOOK_CONTACTS_NAMESPACE

    companion object {
        private const val INVALID_DB_ID = -1
        private const val PHONE_BOOK_CONTACTS_NAMESPACE = "PhoneBookContacts"

        /**
         * Builds a template whose accountId and bookType act as lookup or delete keys; name and
         * numbers stay empty because they are not used as keys.
         */
        fun createEmptyModel(
            accountId: String = "",
            bookType: String = ""
        ): BookContactDbModel {
            return BookContactDbModel(
                accountId = accountId,
                bookType = bookType,
                name = "",
                numbers = ""
            )
        }
    }
}
