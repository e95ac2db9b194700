package com.dortevik.android.asl.callflows.apis

import com.dortevik.android.asl.callflows.dto.CallflowDomainModel
import com.dortevik.android.asl.models.AccountModel

interface CallflowDataSource {

    /**
     * The callflows of the account's owner, through which the user's faxes arrive.
     */
    @Throws(Exception::class)
    suspend fun getFaxes(account: AccountModel): List<CallflowDomainModel>
}
