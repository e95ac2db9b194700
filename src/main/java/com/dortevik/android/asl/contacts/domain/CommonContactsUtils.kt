package com.dortevik.android.asl.contacts.domain

import android.telephony.PhoneNumberUtils
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter
import com.dortevik.android.asl.utils.ContactUtils
import com.dortevik.android.asl.utils.PhoneNumberFormatter

object CommonContactsUtils {

    /**
     * The form numbers are keyed by in lookup maps, so that two numbers ContactUtils.compareNumbers
     * treats as equal get the same key: phone numbers in national format, anything else (extensions,
     * SIP names) with separators stripped. Null gives "".
     */
    @JvmStatic
    fun getUnifiedNumber(number: String?): String {
        if (number.isNullOrEmpty()) return ""
        if (ContactUtils.isAnonymousNumber(number)) return number
        if (ContactUtils.isPhoneNumber(number)) {
            val national = PhoneNumberFormatter.getNumberInFormat(number, AbsPhoneNumberFormatter.NumberFormat.NATIONAL)
            if (!national.isNullOrEmpty()) return national
        }
        return PhoneNumberUtils.stripSeparators(number) ?: number
    }
}
