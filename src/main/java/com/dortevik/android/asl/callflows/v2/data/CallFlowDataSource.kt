/*
 * Wraps a Retrofit callflow service built with the v5 request flag and offers suspend calls to
 * list a user's callflows and an account's fax box callflows. It can also read and save one
 * callflow's details and list available callflows. The list calls parse each reply item into a
 * domain model. The detail and available calls return the raw response, so a caller can edit a
 * details response and pass it back to saveCallForwardData.
 */
package com.dortevik.android.asl.callflows.v2.data

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.callflows.v2.data.api.CallflowApi
import com.dortevik.android.asl.callflows.v2.data.api.models.CallFlowDetailsResponse
import com.dortevik.android.asl.callflows.v2.data.api.models.CallFlowsResponse
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.FaxBoxCallflowDomainModel
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.AccountModel

class CallFlowDataSource {
    private val di: ApiServiceDI = ApiServiceDI()
    private val apiService: CallflowApi = WebAPIHelper.getInstance().getRetrofit(
        webUrl = di.webUrl,
        interceptors = di.interceptors.toTypedArray(),
        isWebV5Request = true
    ).create(CallflowApi::class.java)

    /**
     * The owner id is sent as the user id, and each returned item is converted with
     * parseUserCallFlow.
     */
    suspend fun getUserCallFlows(account: AccountModel): List<CallFlowDomainModel> {
        return apiService.getUserCallflows(
            accountId = account.accountId,
            userId = account.ownerId,
        )
            .callFlowsList
            .map { it.parseUserCallFlow() }
    }

    /**
     * Fax box callflows are requested by account id alone, and each returned item is converted
     * with parseFaxBoxCallFlow.
     */
    suspend fun getFaxBoxCallFlows(account: AccountModel): List<FaxBoxCallflowDomainModel> {
        return apiService.getFaxBoxCallflows(
            accountId = account.accountId
        )
            .callFlowsList
            .map { it.parseFaxBoxCallFlow() }
    }

    @Throws(Exception::class)
    suspend fun getCallFlowDetails(
        accountId: String, callFlowId: String
    ): CallFlowDetailsResponse = apiService.getCallFlowDetails(accountId = accountId, callFlowId = callFlowId)

    /**
     * This sends the whole details response under the given callflow id. Nothing is returned, so a
     * failure shows only as a thrown exception.
     */
    @Throws(Exception::class)
    suspend fun saveCallForwardData(
        callFlowDetailsResponse: CallFlowDetailsResponse, accountId: String, callFlowId: String,
    ) {
        apiService.saveCallFlow(
            accountId = accountId,
            callFlowId = callFlowId,
            callFlowDetailsResponse = callFlowDetailsResponse
        )
    }

    @Throws(Exception::class)
    suspend fun getAvailableCallFlows(accountId: String): CallFlowsResponse =
        apiService.getAvailableCallFlows(accountId = accountId)
}
