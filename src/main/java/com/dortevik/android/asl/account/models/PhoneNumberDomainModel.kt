/*
 * Turns web API phone-number assignments into domain models whose type is parsed from a string, so
 * callers can pick out voice or fax entries.
 */
package com.dortevik.android.asl.account.models

import com.dortevik.android.asl.models.webapi.PhoneNumbers

class PhoneNumberDomainModel(
    val phoneNumber: String? = null,
    val extension: String? = null,
    val type: Type
){

    enum class Type {
        NUMBER, FAX, UNKNOWN;

        companion object {
            /**
             * Matching is exact and case-sensitive, so "Fax", null or any other text gives
             * UNKNOWN.
             */
            fun from(str: String?) = when (str) {
                "number" -> NUMBER
                "fax" -> FAX
                else -> {
                    UNKNOWN
                }
            }
        }
    }

    fun isNumberType() = type == Type.NUMBER
    fun isFaxType() = type == Type.FAX
}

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
