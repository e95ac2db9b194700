/*
 * Turns web responses into local models, dropping entries that lack required fields instead of
 * failing. Book lists become id-and-type pairs, with names matched to types ignoring case. A
 * book's contacts are returned only when the book has an id, a name and an account id.
 */
package com.dortevik.android.asl.bookcontacts.mappers

import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookDataModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBookContactsWebModel
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBooksResponse
import javax.inject.Inject

internal class RemoteModelsMapperImpl @Inject constructor() : RemoteModelsMapper {

    override fun mapToDataModels(phoneBooksResponse: PhoneBooksResponse): List<BookDataModel> {
        // A null book list yields an empty list, and books without an id or name are skipped.
        return phoneBooksResponse.booksList?.mapNotNull { book -> book.toDataModel() } ?: listOf()
    }

    override fun mapToContactDomainModels(phoneBookDataResponse: PhoneBookContactsWebModel): List<BookContactDomainModel> {
        val book = phoneBookDataResponse.book ?: return emptyList()
        // An incomplete book header discards all of its entries, not just the faulty ones.
        if (book.id.isNullOrEmpty() || book.name.isNullOrEmpty() || book.accountId.isNullOrEmpty()) return emptyList()
        return mapToContacts(book.entries)
    }

    override fun getRemoteBookName(bookType: BookType): String {
        return when (bookType) {
            BookType.SHARED -> "SPEED_DIAL"
            BookType.COMPANY -> "COMPANY"
            // UNKNOWN is the only type with no remote name and maps to an empty string.
            BookType.UNKNOWN -> ""
        }
    }

    private fun mapToContacts(entries: List<PhoneBookContactsWebModel.Entity>?): List<BookContactDomainModel> {
        return if (entries.isNullOrEmpty()) listOf()
        else entries.mapNotNull { entry -> entry.toPhoneBookContact() }
    }

    private fun PhoneBookContactsWebModel.Entity.toPhoneBookContact(): BookContactDomainModel? {
        // Entries without a name are dropped; a missing numbers list becomes an empty one.
        return if (name.isNullOrEmpty()) null else BookContactDomainModel(name, numbers ?: emptyList())
    }

    private fun PhoneBooksResponse.PhoneBook.toDataModel(): BookDataModel? {
        return if (id.isNullOrEmpty() || name.isNullOrEmpty()) null else
            BookDataModel(id, convertNameToType(name))
    }

    /**
     * Matching ignores case, so "speed_dial" gives SHARED, while any other name gives UNKNOWN;
     * getRemoteBookName returns the upper-case forms.
     */
    private fun convertNameToType(name: String): BookType {
        return when {
            name.equals("COMPANY", ignoreCase = true) -> BookType.COMPANY
            name.equals("SPEED_DIAL", ignoreCase = true) -> BookType.SHARED
            else -> BookType.UNKNOWN
        }
    }
}
