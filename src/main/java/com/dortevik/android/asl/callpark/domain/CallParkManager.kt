/*
 * Fetches an account's parked calls and exposes the latest list as a StateFlow that observers can
 * collect.
 */
package com.dortevik.android.asl.callpark.domain

import com.dortevik.android.asl.callpark.domain.model.CallParkDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.flow.StateFlow

interface CallParkManager : IManager {

    /**
     * The parked calls as last read.
     */
    val callParkState: StateFlow<List<CallParkDomainModel>>

    suspend fun getCallPark(account: AccountModel): Result<List<CallParkDomainModel>>
}
