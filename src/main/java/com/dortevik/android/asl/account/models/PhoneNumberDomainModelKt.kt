@file:JvmName("PhoneNumberDomainModelKt")

package com.dortevik.android.asl.account.models

import com.dortevik.android.asl.models.webapi.PhoneNumbers

/**
 * A null assignments list gives an empty list, never null.
 */
fun PhoneNumbers.toNumbersList() = assignments?.map {
    PhoneNumberDomainModel(
        phoneNumber = it.phoneNumber,
        extension = it.extension,
        type = PhoneNumberDomainModel.Type.from(it.type)
    )
} ?: emptyList()
