/*
 * Formats a phone number with AbsPhoneNumberFormatter and returns the input unchanged when no
 * converted form comes back. The String receiver functions delegate to the top-level ones. The try
 * variant formats only input that ContactUtils accepts as a phone number.
 */
package com.dortevik.mobile.utilities

import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.ContactUtils

fun formatPhoneNumber(
        number: String,
        numberFormat: AbsPhoneNumberFormatter.NumberFormat = AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS,
        formatString: Boolean = true
): String {
    // The first attempt leaves the formatter's optional argument at its default. A null or empty
    // result triggers a second attempt with that argument set to false.
    var numberInFormat = AbsPhoneNumberFormatter.getNumberInFormat(number, numberFormat)
    if (numberInFormat.isNullOrEmpty()) {
        numberInFormat = AbsPhoneNumberFormatter.getNumberInFormat(number, numberFormat, false)
    }

    val hasNumberInFormat = numberInFormat != null && numberInFormat.isNotEmpty()
    // Formatted text is returned only when formatting is requested and a conversion exists.
    // Otherwise the converted number is returned as it is, and failing both, the original input
    // comes back untouched.
    return when {
        formatString && hasNumberInFormat -> AbsPhoneNumberFormatter.formatNumber(numberInFormat)
        hasNumberInFormat -> numberInFormat
        else -> number
    }
}

fun tryToFormatPhoneNumber(number: String): String =
        if (ContactUtils.isPhoneNumber(number)) formatPhoneNumber(number) else number

/**
 * Receiver form. A null format means COUNTRY_WITH_PLUS; useCountryCodeIfForeign = false keeps the
 * national form instead.
 */
@JvmName("formatPhoneNumberOf")
fun String.formatPhoneNumber(
        numberFormat: AbsPhoneNumberFormatter.NumberFormat? = null,
        useCountryCodeIfForeign: Boolean = true,
        formatString: Boolean = true
): String = formatPhoneNumber(number = this, formatString = formatString, numberFormat = numberFormat
        ?: if (useCountryCodeIfForeign) AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS else AbsPhoneNumberFormatter.NumberFormat.NATIONAL)

@JvmName("tryToFormatPhoneNumberOf")
fun String.tryToFormatPhoneNumber(): String = tryToFormatPhoneNumber(number = this)
