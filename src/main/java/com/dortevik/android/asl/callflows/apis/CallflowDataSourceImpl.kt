/*
 * Fetches an account's callflows through a Retrofit service built once per instance from the web
 * URL and interceptors held by ApiServiceDI. Each callflow in the reply is mapped to a domain
 * model.
 */
package com.dortevik.android.asl.callflows.apis

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.callflows.dto.CallflowDomainModel
import com.dortevik.android.asl.callflows.dto.toCallflowsDomainModel
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.AccountModel
import javax.inject.Inject

class CallflowDataSourceImpl @Inject constructor() : CallflowDataSource {
    private val di: ApiServiceDI = ApiServiceDI()
    private val apiService: CallflowApi = WebAPIHelper.getInstance().getRetrofit(di.webUrl, *di.interceptors.toTypedArray()).create(
        CallflowApi::class.java
    )

    /**
     * The account id and owner id fill the request, and every callflow in the reply is mapped one
     * to one with toCallflowsDomainModel.
     */
    override suspend fun getFaxes(account: AccountModel): List<CallflowDomainModel> {
        return apiService.getCallflows(
            accountId = account.accountId,
            userId = account.ownerId,
        )
            .callflowsList
            .map { it.toCallflowsDomainModel() }
    }
}
