/*
 * Fetches the parked calls for an account from the call park web API and maps the response to
 * domain models. The Retrofit service is created once per instance from ApiServiceDI's web URL and
 * interceptors.
 */
package com.dortevik.android.asl.callpark.data.api

import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.callpark.domain.model.CallParkDomainModel
import com.dortevik.android.asl.callpark.domain.model.toDomainModel
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.AccountModel

internal class CallParkDataSource {

    private val di = ApiServiceDI()
    private val apiService: CallParkApi = WebAPIHelper.getInstance().getRetrofit(
        di.webUrl,
        di.interceptors.toTypedArray(),
        false,
        true
    ).create(CallParkApi::class.java)

    suspend fun getParkedCalls(account: AccountModel): List<CallParkDomainModel> {
        return apiService.getCallPark(account.accountId).toDomainModel()
    }
}
