/*
 * Fetches an account's phone numbers from the datasource, keeps only the fax entries and wraps
 * either that list or a handled exception in a Result.
 */
package com.dortevik.android.asl.account.repositories

import com.dortevik.android.asl.account.apis.AccountNumbersDatasource
import com.dortevik.android.asl.account.models.PhoneNumberDomainModel
import com.dortevik.android.asl.account.models.toNumbersList
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.models.AccountModel

class AccountNumbersRepository(private val datasource: AccountNumbersDatasource) {

    suspend fun getFaxNumbers(account: AccountModel): Result<List<PhoneNumberDomainModel>> {
        return try {
            // A null at any step, such as no data or no phoneNumbers, gives an empty list, so
            // Success never holds null. For example, three assignments with one fax give a
            // one-item list.
            val faxNumbers = datasource.getNumbers(account)
                .data?.phoneNumbers
                ?.toNumbersList()?.filter { it.isFaxType() } ?: emptyList()
            Result.Success(faxNumbers)
        } catch (exception: Exception) {
            Result.Failure(
                error = ExceptionHandler.handle(exception)
            )
        }
    }

}
