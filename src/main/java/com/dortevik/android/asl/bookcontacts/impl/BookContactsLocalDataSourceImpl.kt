/*
 * Keeps book contacts in local model storage, running all work on the injected dispatcher. Reads
 * filter rows by account and book type. Saves delete that pair's rows and then insert the new
 * list. The storage manager is looked up through ServiceManager each time it is used.
 */
package com.dortevik.android.asl.bookcontacts.impl

import com.dortevik.android.asl.bookcontacts.apis.BookContactsLocalDataSource
import com.dortevik.android.asl.bookcontacts.db.BookContactDbModel
import com.dortevik.android.asl.bookcontacts.db.BookContactsTable
import com.dortevik.android.asl.bookcontacts.models.BookType
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.ModelInterface

import javax.inject.Inject

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class BookContactsLocalDataSourceImpl @Inject constructor(
    private val ioDispatcher: CoroutineDispatcher
) : BookContactsLocalDataSource {

    /**
     * Serialises saves so that one save's delete and insert finish before another save starts;
     * reads do not take this lock.
     */
    private val mutex = Mutex()

    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    /**
     * This is a getter, so the manager is fetched again on each use.
     */
    private val storageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager

    override suspend fun getBookContacts(accountId: String, bookType: BookType): List<BookContactDbModel> =
        withContext(ioDispatcher) {
            // Keys are column names; a row matches only when both values are equal, for example
            // bookType.value of the requested type.
            val whereFields = mapOf(
                "account_number" to accountId,
                BookContactsTable.KEY_BOOK_TYPE to bookType.value
            )
            // The template carries no filter values; the filter comes from whereFields.
            val emptyBookContactDbModel = BookContactDbModel.createEmptyModel()
            val bookContactsDbModelList = storageManager
                .getCollectionFiltered(emptyBookContactDbModel, whereFields)
            // The stored list is returned only when every entry is a book contact
            @Suppress("UNCHECKED_CAST")
            return@withContext if (bookContactsDbModelList.all { it is BookContactDbModel }) {
                bookContactsDbModelList as List<BookContactDbModel>
            } else {
                emptyList()
            }
        }

    override suspend fun saveBookContacts(accountId: String, bookType: BookType, contacts: List<BookContactDbModel>) =
        withContext(ioDispatcher) {
            mutex.withLock {
                // The template's accountId and bookType are what createWhereAndArgs turns into the
                // row filter for this pair.
                val emptyBookContactDbModel = BookContactDbModel.createEmptyModel(accountId, bookType.value)
                storageManager.deleteData(emptyBookContactDbModel)
                // An empty list only clears the stored contacts for this pair.
                if (contacts.isNotEmpty()) {
                    val modelsList: List<ModelInterface> = contacts
                    // The list is upcast to ModelInterface and copied into a new ArrayList before
                    // insertion.
                    storageManager.insertData(ArrayList(modelsList))
                }
            }
        }
}
