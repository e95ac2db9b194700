/*
 * Converts a nullable AccountModel into AccountProperties, yielding null if the model is null or
 * any of its five identifiers is null or empty.
 */
package com.dortevik.android.asl.base.account

import com.dortevik.android.asl.models.AccountModel

fun AccountModel?.getAccountProperties(): AccountProperties? {
    this?.run {
        if (
            login.isNullOrEmpty() ||
            extension.isNullOrEmpty() ||
            accountId.isNullOrEmpty() ||
            deviceId.isNullOrEmpty() ||
            ownerId.isNullOrEmpty()
        ) {
            return null
        }

        // The !! assertions cannot throw, since the check above already returned on every null.
        return AccountProperties(
            login = login!!,
            extension = extension!!,
            accountId = accountId!!,
            deviceId = deviceId!!,
            ownerId = ownerId!!
        )
    }

    return null
}

/**
 * The identifiers every account-scoped request needs.
 */
data class AccountProperties(
    val login: String,
    val extension: String,
    val accountId: String,
    val deviceId: String,
    val ownerId: String
)
