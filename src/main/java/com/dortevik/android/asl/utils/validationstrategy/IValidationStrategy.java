package com.dortevik.android.asl.utils.validationstrategy;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Decides whether a parsed phone number is acceptable where it is entered.
 */
public interface IValidationStrategy {

    /**
     * @param phoneNumberUtil the parser
     * @param phoneNumber     the parsed number
     * @param rawNumber       the number as entered, without separators
     * @param region          the region it was parsed for (the dialplan)
     */
    NumberValidationResult isNumberValidForRegion(PhoneNumberUtil phoneNumberUtil, Phonenumber.PhoneNumber phoneNumber,
                                                  String rawNumber, String region);
}
