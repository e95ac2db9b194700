package com.dortevik.android.asl.repository.extension

import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import com.dortevik.android.asl.network.exceptions.NetworkException
import java.io.IOException

/**
 * The company's extensions of an account, from the server or from the local store.
 */
interface ExtensionRepository {

    /**
     * Fetches the extensions from the server (and stores them). Connection and server failures
     * are thrown.
     */
    @Throws(IOException::class, NetworkException::class, InterruptedException::class)
    fun getFromWeb(accountModel: AccountModel): ArrayList<ExtensionsModel.Extension>

    /** The stored extensions; an empty list when none are stored. */
    fun getLocally(accountModel: AccountModel): ArrayList<ExtensionsModel.Extension>
}
