package com.dortevik.android.asl.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Phone number formatting of the service layer: the shared rules of AbsPhoneNumberFormatter plus
 * the forms used for display and for messaging.
 */
public class PhoneNumberFormatter extends AbsPhoneNumberFormatter {

    private PhoneNumberFormatter() {
    }

    /**
     * The number formatted for display, e.g. "(613) 555-0123" in the US dialplan. Lenient mode
     * leaves anything that is not a valid number as it was written.
     */
    public static String getFullFormattedNumber(String number, boolean isStrict) {
        if (TextUtils.isEmpty(number)) {
            return number == null ? "" : number;
        }
        return formatNumber(number, isStrict);
    }

    /**
     * The form messaging numbers are stored and compared in: country code and national number,
     * digits only, e.g. "16135550123". Text that is not a phone number comes back without
     * separators.
     */
    public static String getMessagingFormatNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return number == null ? "" : number;
        }
        return getNumberInFormat(number, NumberFormat.COUNTRY, false);
    }

    /**
     * The remote numbers of a thread in the form the messaging server expects.
     */
    public static List<String> getMessagingWebRequestFormatNumbers(Collection<String> numbers) {
        List<String> formatted = new ArrayList<>();
        if (numbers == null) {
            return formatted;
        }
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                formatted.add(getMessagingFormatNumber(number));
            }
        }
        return formatted;
    }
}
