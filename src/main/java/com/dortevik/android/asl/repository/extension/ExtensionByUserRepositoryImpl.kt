/*
 * Builds the extension list for an account, either by refreshing users through UsersRepository or
 * from users stored on the device. getFromWeb turns network and IO failures into thrown
 * exceptions, and turns any other failure into an empty list. getLocally also attaches stored
 * direct and fax numbers, matching each number to an extension by user id.
 */
package com.dortevik.android.asl.repository.extension

import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.NetworkError
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.errorhandling.domain.toException
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.PhoneNumberModel
import com.dortevik.android.asl.models.toExtensions
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import com.dortevik.android.asl.users.UsersRepository

import java.io.IOException

import kotlinx.coroutines.runBlocking

class ExtensionByUserRepositoryImpl : ExtensionRepository {

    private val usersRepository: UsersRepository = UsersRepository()

    /**
     * Looked up from ServiceManager on every read, so no reference is kept.
     */
    private val storageManager: ModelStorageManager
        get() = ServiceManager.getInstance().getManager("model_storage") as ModelStorageManager

    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    override fun getFromWeb(accountModel: AccountModel): ArrayList<ExtensionsModel.Extension> {
        // runBlocking holds the calling thread until the revision update finishes. A successful
        // result with null data gives an empty list.
        return when (val result = runBlocking { usersRepository.updateUsersByRevisions(accountModel.accountId, accountModel.login) }) {
            is Result.Failure -> when (result.error) {
                is NetworkError -> throw toException(result.error)
                is Error.IOError -> throw IOException()
                else -> ArrayList()
            }
            is Result.Success -> result.data?.toExtensions(accountModel.oomaUrl, accountModel.accountId) ?: ArrayList()
        }
    }

    override fun getLocally(accountModel: AccountModel): ArrayList<ExtensionsModel.Extension> {
        val users = usersRepository.getLocally(accountModel.login)
        val mExtensions = users.toExtensions(accountModel.oomaUrl, accountModel.accountId)

        val filter = HashMap<String, String>()
        // Only stored numbers whose account_number equals the account login are loaded.
        filter["account_number"] = accountModel.login
        // Stored numbers are only used if every model in the collection is a phone number
        var allDirectNumbers = storageManager.getCollectionFiltered(PhoneNumberModel(), filter).let { list ->
            if (list.all { it is PhoneNumberModel }) @Suppress("UNCHECKED_CAST") (list as ArrayList<PhoneNumberModel>) else null
        } ?: ArrayList<PhoneNumberModel>()

        mExtensions.forEach { extension ->
            if (allDirectNumbers.isNotEmpty()) {
                val userId = extension.userId

                // Each matched number is removed, so a stored number goes to at most one
                // extension, and later extensions scan a shorter list.
                val iterator = allDirectNumbers.iterator()

                while (iterator.hasNext()) {
                    val number = iterator.next()
                    // Matches the extension's userId against the number's accountNumbersFilter.
                    if (userId == number.accountNumbersFilter) {
                        when {
                            // A number flagged as both direct and fax goes only to phoneNumbers. A
                            // number flagged as neither is still removed without being attached.
                            number.isDirectNumber -> extension.phoneNumbers.add(number.phoneNumber)
                            number.isFaxNumber -> extension.faxNumbers.add(number.phoneNumber)
                        }
                        iterator.remove()
                    }
                }
            }
        }
        return mExtensions
    }
}
