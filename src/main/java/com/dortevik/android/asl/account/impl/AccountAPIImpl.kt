/*
 * Implements AccountAPI over a Retrofit service built from ApiServiceDI's web URL and interceptors
 * when the instance is constructed. changePassword wraps the password in a PasswordChangeModel,
 * sends it, and reports the outcome as a Result instead of throwing.
 */
package com.dortevik.android.asl.account.impl

import com.dortevik.android.asl.account.apis.AccountAPI
import com.dortevik.android.asl.account.impl.webapi.AccountWebAPI
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.web.WebAPIHelper
import com.dortevik.android.asl.utils.ASLog

class AccountAPIImpl : AccountAPI {
    private val di = ApiServiceDI()
    private val apiService: AccountWebAPI =
        WebAPIHelper.instance.getRetrofit(
            di.webUrl,
            di.interceptors.toTypedArray()
        )
            .create(AccountWebAPI::class.java)

    override suspend fun changePassword(accountId: String, userId: String, password: String): Result<Void> {
        val model = PasswordChangeModel(PasswordChangeModel.Data(password))
        try {
            apiService.changePassword(accountId, userId, model)
            return Result.Success()
        } catch (e: Exception) {
            ASLog.e("Unable to execute retrofit request: ${e.message}", e)
            return Result.Failure(ExceptionHandler.handle(e))
        }
    }
}
