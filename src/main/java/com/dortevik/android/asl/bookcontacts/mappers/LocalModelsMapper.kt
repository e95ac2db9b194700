/*
 * Converts book contacts between stored database rows and domain models; writing also needs the
 * owning account id and book type, which the domain models do not carry.
 */
package com.dortevik.android.asl.bookcontacts.mappers

import com.dortevik.android.asl.bookcontacts.db.BookContactDbModel
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookType

interface LocalModelsMapper {
    fun mapToDomainModels(contactsDb: List<BookContactDbModel>): List<BookContactDomainModel>
    fun mapToDbModels(
        accountId: String,
        bookType: BookType,
        contactsDomain: List<BookContactDomainModel>
    ): List<BookContactDbModel>
}
