/*
 * Groups an account id and owner id with their account model.
 */
package com.dortevik.android.asl.recordings

import com.dortevik.android.asl.models.AccountModel

data class AccountDataHolder(
	val accountId: String, val ownerId: String, val account: AccountModel)
