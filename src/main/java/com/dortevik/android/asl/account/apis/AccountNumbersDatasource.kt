/*
 * Suspending source that loads the phone numbers model for a given AccountModel.
 */
package com.dortevik.android.asl.account.apis

import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.webapi.OomaPhoneNumbersSpnModel

interface AccountNumbersDatasource {
    suspend fun getNumbers(account: AccountModel): OomaPhoneNumbersSpnModel
}
