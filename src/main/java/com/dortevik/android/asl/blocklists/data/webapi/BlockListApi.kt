package com.dortevik.android.asl.blocklists.data.webapi

import com.dortevik.android.asl.blocklists.data.webapi.models.BlockListsResponse
import com.dortevik.android.asl.blocklists.data.webapi.models.BlockedNumbersWebModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

/**
 * Kazoo blacklists of an account: the list of lists, one list with its numbers, and a PATCH that
 * merges the given numbers map into a list (a number mapped to null is removed).
 */
interface BlockListApi {

    companion object {
        private const val ACCOUNT_ID = "account_id"
        private const val BLOCK_LIST_ID = "blacklist_id"
        private const val BLOCK_LISTS = "accounts/{$ACCOUNT_ID}/blacklists"
        private const val BLOCK_LIST = "$BLOCK_LISTS/{$BLOCK_LIST_ID}"
    }

    @GET(BLOCK_LISTS)
    suspend fun getBlockLists(@Path(ACCOUNT_ID) accountId: String): BlockListsResponse

    @GET(BLOCK_LIST)
    suspend fun getBlockList(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(BLOCK_LIST_ID) blockListId: String
    ): BlockedNumbersWebModel

    @PATCH(BLOCK_LIST)
    suspend fun changeNumberInBlockList(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(BLOCK_LIST_ID) blockListId: String,
        @Body blockedNumbers: BlockedNumbersWebModel
    ): BlockedNumbersWebModel
}
