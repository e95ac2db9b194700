/*
 * Returns the account's ownerId as the filter, or an empty string for a null account.
 */
package com.dortevik.android.asl.account

import com.dortevik.android.asl.models.AccountModel

object AccountNumbersFilter {
    fun getFilter(account: AccountModel?): String {
        if (account == null) {
            return ""
        }
        return account.ownerId
    }
}
