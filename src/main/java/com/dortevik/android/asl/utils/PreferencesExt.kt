/*
 * Builds per-user preference keys by joining account id, underscore, extension and key; ("a1",
 * "101", "ring") gives "a1_101ring".
 */
package com.dortevik.android.asl.utils

import com.dortevik.android.asl.models.AccountModel

fun AccountModel.getUniqueUserKey(preferenceKey: String) =
    getUniqueUserKey(accountId, extension, preferenceKey)

fun getUniqueUserKey(accountId: String, extension: String, preferenceKey: String) = "$accountId${"_"}${extension}$preferenceKey"
