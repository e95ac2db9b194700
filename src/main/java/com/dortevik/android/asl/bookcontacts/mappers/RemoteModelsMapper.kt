/*
 * Maps phone-book web responses to book descriptors and domain contacts, and gives each book
 * type's remote name, so callers can move between server book names and local types.
 */
package com.dortevik.android.asl.bookcontacts.mappers

import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookDataModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBookContactsWebModel
import com.dortevik.android.asl.bookcontacts.webapi.models.PhoneBooksResponse

interface RemoteModelsMapper {
    fun mapToDataModels(phoneBooksResponse: PhoneBooksResponse): List<BookDataModel>
    fun mapToContactDomainModels(phoneBookDataResponse: PhoneBookContactsWebModel): List<BookContactDomainModel>
    fun getRemoteBookName(bookType: BookType): String
}
