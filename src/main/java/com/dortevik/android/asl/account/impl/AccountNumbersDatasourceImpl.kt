/*
 * Loads an account's phone numbers through a Retrofit AccountNumbersWebAPI, created once per
 * instance from ApiServiceDI's web URL and interceptors.
 */
package com.dortevik.android.asl.account.impl

import com.dortevik.android.asl.account.apis.AccountNumbersDatasource
import com.dortevik.android.asl.account.impl.webapi.AccountNumbersWebAPI
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.webapi.OomaPhoneNumbersSpnModel

class AccountNumbersDatasourceImpl : AccountNumbersDatasource {
    private val di = ApiServiceDI()
    private val apiService: AccountNumbersWebAPI =
        WebAPIHelper.instance.getRetrofit(
            di.webUrl,
            di.interceptors.toTypedArray()
        )
            .create(AccountNumbersWebAPI::class.java)

    /**
     * Only accountId is sent. Errors from the request are not caught here and reach the caller.
     */
    override suspend fun getNumbers(account: AccountModel): OomaPhoneNumbersSpnModel {
        return apiService.getNumbers(account.accountId)
    }
}
