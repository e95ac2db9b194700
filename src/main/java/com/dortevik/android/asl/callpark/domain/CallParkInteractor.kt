/*
 * Resolves the current account and asks the call park manager for that account's parked calls.
 * Managers are looked up from ServiceManager on every call instead of being held in fields.
 */
package com.dortevik.android.asl.callpark.domain

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.callpark.domain.model.CallParkDomainModel
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel

class CallParkInteractor {

    private fun getServiceManager(): ServiceManager = ServiceManager.getInstance()
    private fun getCallParkManager() =
        getServiceManager().getManagerV2("call_park_manager") as CallParkManager

    private fun getAccountManager() =
        getServiceManager().getManager("account") as IAccountManager

    private fun getCurrentAccount(): AccountModel? = getAccountManager().currentAccount

    suspend fun getCallPark(): Result<List<CallParkDomainModel>> {
        // With no current account, this returns a LogoutError failure without contacting the
        // manager.
        val account = getCurrentAccount() ?: return Result.Failure(Error.LogoutError)
        return getCallParkManager().getCallPark(account)
    }

    /**
     * Failures and null data both count as 0, so callers cannot tell an error from an empty list.
     * For example, a Success holding 3 calls gives 3.
     */
    suspend fun getCallParkCount(): Int {
        return when (val result = getCallPark()) {
            is Result.Success -> result.data?.size ?: 0
            is Result.Failure -> 0
        }
    }
}
