package com.dortevik.android.asl.contacts.domain

import android.telephony.PhoneNumberUtils

import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.PhoneNumberFormatter

class NormalizedNumbersFormatUtils {
    companion object {
        /*
        * @Result E164 format: +{CountryCode}{Number}
        * */
        fun getNumberInNormalizedFormat(number: String): String =
            PhoneNumberFormatter.getNumberInFormat(number, AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS, false)

        /*
        * @Result With country code and '+'. Numbers the formatter can't validate are stripped of separators;
        * 11 digits starting with the country code get a '+', 10 digits without it get '+' and the country code.
        * */
        fun getCountryNumberWithPlus(number: String, countryCode: String): String = AbsPhoneNumberFormatter.getFormattedNumbers(number).let {
            if (it.isValid) {
                it.countryNumberWithPlus
            } else {
                // With countryCode "1", "(555) 123-4567" strips to "5551234567", which is 10
                // digits without the code, so it becomes "+15551234567".
                val stripped = PhoneNumberUtils.stripSeparators(number).removePrefix("+")
                when {
                    // The country code check is a plain string prefix check. A 10-digit number
                    // starting with those digits matches neither rule and comes back without '+'.
                    stripped.startsWith(countryCode) && stripped.length == 11 -> "+$stripped"
                    !stripped.startsWith(countryCode) && stripped.length == 10 -> "+$countryCode$stripped"
                    else -> stripped
                }
            }

        }

        fun isNumberContainedInTheList(number: String, numbers: List<String>, countryCode: String): Boolean {
            // An empty list returns false without formatting the number.
            if (numbers.isEmpty()) return false
            val inNormalizedFormat = getNumberInNormalizedFormat(number)
            val countryNDNumber = getCountryNumberWithPlus(number, countryCode)
            // Matching is exact string equality, so list entries must already be in one of these
            // two forms.
            return numbers.contains(inNormalizedFormat) || numbers.contains(countryNDNumber)
        }
    }
}
