/*
 * Wraps a Retrofit service for the block-list web API so that each call runs on the IO dispatcher
 * and returns the parsed response model directly. The service is built once per instance from the
 * ApiServiceDI base URL and interceptors, with middleware enabled, and the three suspend methods
 * share it. Any exception from a call propagates out of withContext to the caller.
 */
package com.dortevik.android.asl.blocklists.data.source

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.blocklists.data.webapi.BlockListApi
import com.dortevik.android.asl.blocklists.data.webapi.models.BlockListsResponse
import com.dortevik.android.asl.blocklists.data.webapi.models.BlockedNumbersWebModel
import com.dortevik.android.asl.managers.web.WebAPIHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BlockListDataSource() {

    private val di = ApiServiceDI()

    /**
     * Created eagerly during construction, so building this class already requests the Retrofit
     * instance from WebAPIHelper.
     */
    private val apiService = WebAPIHelper.getInstance()
                .getRetrofit(di.webUrl, di.interceptors.toTypedArray(), hasMiddleware = true)
                .create(BlockListApi::class.java)

    suspend fun getBlockLists(accountId: String): BlockListsResponse {
        return withContext(Dispatchers.IO) {
            return@withContext apiService.getBlockLists(accountId = accountId)
        }
    }

    suspend fun getBlockList(accountId: String, blockListId: String): BlockedNumbersWebModel {
        return withContext(Dispatchers.IO) {
            return@withContext apiService.getBlockList(accountId = accountId, blockListId = blockListId)
        }
    }

    suspend fun changeNumbersInBlockList(
        accountId: String,
        blockListId: String,
        numbersModel: BlockedNumbersWebModel
    ): BlockedNumbersWebModel {
        return withContext(Dispatchers.IO) {
            return@withContext apiService.changeNumberInBlockList(
                accountId = accountId,
                blockListId = blockListId,
                blockedNumbers = numbersModel)
        }
    }
}
