/*
 * Reads the account's parked calls on the IO dispatcher and wraps the outcome in a Result. An
 * account whose id is null or empty fails with LogoutError before the data source is called. An
 * Exception thrown by the data source is turned into a Failure by ExceptionHandler, so callers get
 * it as a value and it is not rethrown.
 */
package com.dortevik.android.asl.callpark.data

import com.dortevik.android.asl.callpark.data.api.CallParkDataSource
import com.dortevik.android.asl.callpark.domain.CallParkRepository
import com.dortevik.android.asl.callpark.domain.model.CallParkDomainModel
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CallParkDataRepositoryImpl internal constructor(
    private val dataSource: CallParkDataSource
) : CallParkRepository {

    override suspend fun getCallPark(account: AccountModel): Result<List<CallParkDomainModel>> =
        withContext(Dispatchers.IO) {
            if (account.accountId.isNullOrEmpty()) {
                return@withContext Result.Failure(Error.LogoutError)
            }
            try {
                Result.Success(dataSource.getParkedCalls(account))
            } catch (e: Exception) {
                Result.Failure(ExceptionHandler.handle(e))
            }
        }
}
