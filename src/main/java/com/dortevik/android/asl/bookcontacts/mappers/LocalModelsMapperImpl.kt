/*
 * Converts between database rows and domain contacts by copying the name and turning the numbers
 * list into one comma-joined string and back again.
 */
package com.dortevik.android.asl.bookcontacts.mappers

import com.dortevik.android.asl.bookcontacts.db.BookContactDbModel
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import javax.inject.Inject

internal class LocalModelsMapperImpl @Inject constructor() : LocalModelsMapper {

    override fun mapToDomainModels(contactsDb: List<BookContactDbModel>): List<BookContactDomainModel> {
        return contactsDb.map { contactDb -> contactDb.toBookContactDomainModel() }
    }

    override fun mapToDbModels(
        accountId: String,
        bookType: BookType,
        contactsDomain: List<BookContactDomainModel>
    ): List<BookContactDbModel> {
        return contactsDomain.map { contact -> contact.toBookContactDbModel(accountId, bookType) }
    }

    /**
     * Every new row is built with id 0, and the book type is stored by its value.
     */
    private fun BookContactDomainModel.toBookContactDbModel(accountId: String, bookType: BookType) =
        BookContactDbModel(0, accountId, bookType.value, name, prepareNumbers(numbers))

    private fun BookContactDbModel.toBookContactDomainModel() = BookContactDomainModel(name, prepareNumbers(numbers))

    /**
     * A list of "1" and "2" is stored as "1,2", and an empty list as an empty string.
     */
    private fun prepareNumbers(numbers: List<String>): String {
        return numbers.joinToString(",")
    }

    /**
     * Trims the whole string, splits on commas and drops blank pieces, so " 1,,2 " gives "1" and
     * "2", and an empty string gives an empty list.
     */
    private fun prepareNumbers(number: String): List<String> {
        return number.trim().splitToSequence(",").filter { it.isNotBlank() }.toList()
    }
}
