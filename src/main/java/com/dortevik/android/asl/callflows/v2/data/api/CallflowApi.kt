/*
 * Retrofit endpoints for the account's callflows: lists filtered by owner or by type, one
 * unpaginated list of all callflows, and one document by id that can be read and replaced. Each
 * path is built from the shared ACCOUNT_ID placeholder plus the callflow id placeholder defined
 * here.
 */
package com.dortevik.android.asl.callflows.v2.data.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.FIELD_FILTER_OWNER_ID
import com.dortevik.android.asl.base.api.FIELD_PAGINATE
import com.dortevik.android.asl.callflows.v2.data.api.models.CallFlowDetailsResponse
import com.dortevik.android.asl.callflows.v2.data.api.models.CallFlowsResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface CallflowApi {

    companion object {
        private const val CALL_FLOW_ID = "callflow_id"
        private const val CALL_FLOWS = "accounts/{$ACCOUNT_ID}/callflows"
        /**
         * Path of a single callflow, for example accounts/{account id}/callflows/{callflow id}.
         */
        private const val CALL_FLOW = "$CALL_FLOWS/{$CALL_FLOW_ID}"
        private const val FILTER_TYPE = "filter_type"
        private const val FAX_BOX_TYPE = "faxbox"
    }

    @GET(CALL_FLOWS)
    suspend fun getUserCallflows(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FIELD_FILTER_OWNER_ID) userId: String
    ): CallFlowsResponse

    /**
     * The type filter defaults to the faxbox value, so callers pass only the account id.
     */
    @GET(CALL_FLOWS)
    suspend fun getFaxBoxCallflows(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FILTER_TYPE) type: String = FAX_BOX_TYPE
    ): CallFlowsResponse

    /**
     * Every callflow of the account in one page.
     */
    @GET(CALL_FLOWS)
    suspend fun getAvailableCallFlows(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FIELD_PAGINATE) paginate: Boolean = false
    ): CallFlowsResponse

    /**
     * Returns the whole document as raw JSON; the repository keeps it as the base for the next
     * save.
     */
    @GET(CALL_FLOW)
    suspend fun getCallFlowDetails(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(CALL_FLOW_ID) callFlowId: String
    ): CallFlowDetailsResponse

    /**
     * Replaces the callflow document with the one given.
     */
    @POST(CALL_FLOW)
    suspend fun saveCallFlow(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(CALL_FLOW_ID) callFlowId: String,
        @Body callFlowDetailsResponse: CallFlowDetailsResponse
    ): CallFlowDetailsResponse
}
