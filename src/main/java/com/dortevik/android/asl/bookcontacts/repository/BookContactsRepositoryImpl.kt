/*
 * Keeps an account's phone-book contacts for one book type in step between a local store and a
 * remote service, mapping each side's models to domain models through the two mappers. Reads use
 * the local copy first and go to the remote side when a refresh is forced or nothing is stored.
 * Remote results, whether fetched or returned after an add, are written back to the local store
 * before they are returned. Any exception becomes a Failure that carries the contacts read locally
 * before the error.
 */
package com.dortevik.android.asl.bookcontacts.repository

import com.dortevik.android.asl.base.account.AccountProperties
import com.dortevik.android.asl.bookcontacts.apis.BookContactsLocalDataSource
import com.dortevik.android.asl.bookcontacts.apis.BookContactsRemoteDataSource
import com.dortevik.android.asl.bookcontacts.mappers.LocalModelsMapper
import com.dortevik.android.asl.bookcontacts.mappers.RemoteModelsMapper
import com.dortevik.android.asl.bookcontacts.models.BookContactDomainModel
import com.dortevik.android.asl.bookcontacts.models.BookDataModel
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.utils.ASLog
import javax.inject.Inject

private const val LOG_TAG = "BookContactsRepositoryImpl:"

internal class BookContactsRepositoryImpl @Inject constructor(
    private val localDataSource: BookContactsLocalDataSource,
    private val remoteDataSource: BookContactsRemoteDataSource,
    private val localModelsMapper: LocalModelsMapper,
    private val remoteModelsMapper: RemoteModelsMapper
): BookContactsRepository {

    override suspend fun getContacts(accountProperties: AccountProperties, bookType: BookType, forceRequest: Boolean): Result<List<BookContactDomainModel>> {
        // Set from the local read so the catch block can return it; if the local read itself
        // throws, the failure carries an empty list.
        var contacts: List<BookContactDomainModel> = emptyList()

        try {
            val localContacts = localDataSource.getBookContacts(accountProperties.accountId, bookType).let {
                localModelsMapper.mapToDomainModels(it)
            }
            contacts = localContacts

            // With forceRequest false and three stored contacts, those three are returned without
            // a network call; an empty store goes to the remote side even without forceRequest.
            if (!forceRequest && localContacts.isNotEmpty()) {
                return Result.Success(localContacts)
            }

            val bookId = remoteDataSource.getPhoneBooks(accountProperties.accountId).let {
                remoteModelsMapper.mapToDataModels(it)
            }.extractBookIdByType(bookType)

            // When no remote book matches the type, the empty list is still passed to
            // saveBookContacts and returned as Success, not as Failure.
            val onlineContacts: List<BookContactDomainModel> = if (bookId.isNullOrEmpty()) {
                ASLog.d("$LOG_TAG getContacts: There is no available book for searching type = $bookType")
                emptyList()
            } else {
                remoteDataSource.getPhoneBookContacts(accountProperties.accountId, bookId).let { booksResponse ->
                    remoteModelsMapper.mapToContactDomainModels(booksResponse)
                }
            }

            // Saving happens before returning, so a failed save turns the whole call into a
            // Failure carrying the earlier local contacts.
            localDataSource.saveBookContacts(accountProperties.accountId, bookType,
                localModelsMapper.mapToDbModels(accountProperties.accountId, bookType, onlineContacts))

            return Result.Success(onlineContacts)
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG getContacts: An error occurred while getting book contacts", e)
            // On failure the locally stored contacts are returned
            return Result.Failure(ExceptionHandler.handle(e), contacts)
        }
    }

    /**
     * Reads only the local store, with no Result wrapping, so any exception from the data source
     * or mapper reaches the caller.
     */
    override suspend fun getContactsLocally(accountProperties: AccountProperties, bookType: BookType): List<BookContactDomainModel> = localDataSource.getBookContacts(
        accountProperties.accountId, bookType).let {
        localModelsMapper.mapToDomainModels(it)
    }

    /**
     * Needs both a remote book id for the type and a non-blank remote book name before it calls
     * the add endpoint.
     */
    override suspend fun addContact(accountProperties: AccountProperties, bookType: BookType, number: String, contactName: String): Result<List<BookContactDomainModel>> {
        var contacts: List<BookContactDomainModel> = emptyList()

        try {
            val localContacts = localDataSource.getBookContacts(accountProperties.accountId, bookType).let {
                localModelsMapper.mapToDomainModels(it)
            }
            contacts = localContacts

            val phoneBooks: List<BookDataModel> = remoteDataSource.getPhoneBooks(accountProperties.accountId).let {
                remoteModelsMapper.mapToDataModels(it)
            }

            val bookId = phoneBooks.extractBookIdByType(bookType)

            // A blank name is turned into null so the check below treats it the same as a missing
            // book.
            val bookName = remoteModelsMapper.getRemoteBookName(bookType).let {
                if (it.isBlank()) null else it
            }

            // Returns GenericError with the stored contacts, without calling the remote add.
            if (bookId == null || bookName == null)
                return Result.Failure(Error.GenericError, contacts)

            // The add response is mapped as a full contact list, and that list is what gets saved
            // locally for this book type.
            val addedContacts = remoteDataSource.addBookContact(accountProperties.accountId, bookId, bookName, number, contactName).let {
                remoteModelsMapper.mapToContactDomainModels(it)
            }

            localDataSource.saveBookContacts(accountProperties.accountId, bookType,
                localModelsMapper.mapToDbModels(accountProperties.accountId, bookType, addedContacts))

            return Result.Success(addedContacts)
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG addContact: An error occurred while adding book contact", e)
            return Result.Failure(ExceptionHandler.handle(e), contacts)
        }
    }

    private fun List<BookDataModel>.extractBookIdByType(bookType: BookType): String? {
        // Takes the id of the first book whose type matches, or null when none does.
        return this.find { it.type == bookType }?.id
    }
}
