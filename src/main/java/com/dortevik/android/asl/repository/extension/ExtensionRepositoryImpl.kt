/*
 * Fetches an account's extensions from the web API, caches them in model storage and rebuilds them
 * from that cache. Saving splits each extension's phone and fax numbers into separate
 * ExtensionNumbersModel rows. It then replaces the account's stored extensions and rows. Reading
 * loads both collections filtered by login and hands each row back to the extension whose number
 * matches. The managers are looked up from ServiceManager on every property access, not held.
 */
package com.dortevik.android.asl.repository.extension

import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.WebAPIManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.ExtensionNumbersModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel.Extension
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

class ExtensionRepositoryImpl : ExtensionRepository {

    /**
     * A computed getter, so each use asks ServiceManager again.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()
    private val storageManager: ModelStorageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager
    private val webApiManager: WebAPIManager
        get() = serviceManager.getManager("web_api") as WebAPIManager

    @Throws(IOException::class, NetworkException::class)
    override fun getFromWeb(accountModel: AccountModel): ArrayList<Extension> {
        // A null response returns an empty list and leaves the stored data untouched.
        val extensionsModel = webApiManager.getExtensions(accountModel.accountId) ?: return arrayListOf()
        val extensions = extensionsModel.data.extensions
        // Storage is replaced before returning, so a later getLocally rebuilds these same
        // extensions.
        saveLocally(extensions, accountModel.login)

        return extensions
    }

    @Suppress("UNCHECKED_CAST")
    override fun getLocally(accountModel: AccountModel): ArrayList<Extension> {
        val accountLogin = accountModel.login
        // saveLocally stamps the login on both extensions and number rows, and this filter selects
        // them by that login.
        val filter = mapOf("account_number" to accountLogin)
        // Stored collections are used only when every item has the expected type
        val extensions = storageManager.getCollectionFiltered(Extension(), filter)
            .takeIf { collection -> collection.all { it is Extension } } as ArrayList<Extension>? ?: arrayListOf()
        // If any stored row has another type, the list is empty and extensions come back without
        // added numbers.
        val numbers = storageManager.getCollectionFiltered(ExtensionNumbersModel(), filter)
            .takeIf { collection -> collection.all { it is ExtensionNumbersModel } } as ArrayList<ExtensionNumbersModel>? ?: arrayListOf()

        extensions.forEach { extension ->
            if (numbers.isEmpty()) {
                return@forEach
            }
            val userExtension = extension.number
            val iterator = numbers.iterator()

            while (iterator.hasNext()) {
                val model = iterator.next()

                // A matched row is removed, so it goes only to the first extension with that
                // number. E.g. rows (100, 555, phone), (100, 777, fax) and (200, 888, phone) give
                // extension 100 phone 555 and fax 777, leaving one row for 200.
                if (userExtension == model.extension) {
                    if (model.isFaxNumber) {
                        extension.faxNumbers.add(model.number)
                    } else {
                        extension.phoneNumbers.add(model.number)
                    }
                    iterator.remove()
                }
            }
        }

        return extensions
    }

    @Synchronized
    private fun saveLocally(extensions: ArrayList<Extension>, login: String) {
        val extensionNumbers = arrayListOf<ExtensionNumbersModel>()

        extensions.forEach { extension ->
            extension.accountId = login

            extension.phoneNumbers.forEach { number ->
                ExtensionNumbersModel().apply {
                    this.accountLogin = login
                    this.number = number
                    this.extension = extension.number
                    this.isFaxNumber = false
                }.also {
                    extensionNumbers.add(it)
                }
            }

            extension.faxNumbers.forEach { number ->
                ExtensionNumbersModel().apply {
                    this.accountLogin = login
                    this.number = number
                    this.extension = extension.number
                    this.isFaxNumber = true
                }.also {
                    extensionNumbers.add(it)
                }
            }
        }
        // Old data for the login is cleared before inserting, so numbers removed on the server do
        // not linger in storage.
        storageManager.clearAll(Extension(), login)
        storageManager.insertData(extensions)

        storageManager.clearAll(ExtensionNumbersModel(), login)
        storageManager.insertData(extensionNumbers)
    }
}
