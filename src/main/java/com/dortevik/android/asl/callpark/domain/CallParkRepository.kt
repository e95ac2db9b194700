/*
 * Data-layer contract for reading an account's parked calls as a success-or-failure Result.
 */
package com.dortevik.android.asl.callpark.domain

import com.dortevik.android.asl.callpark.domain.model.CallParkDomainModel
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel

interface CallParkRepository {
    suspend fun getCallPark(account: AccountModel): Result<List<CallParkDomainModel>>
}
