package com.dortevik.android.asl.utils.validationstrategy;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Accepts a number that is valid in the dialplan's region or, written with its country code, in
 * its own country.
 */
public class CommonValidationStrategy implements IValidationStrategy {

    @Override
    public NumberValidationResult isNumberValidForRegion(PhoneNumberUtil phoneNumberUtil, Phonenumber.PhoneNumber phoneNumber,
                                                         String rawNumber, String region) {
        boolean valid = phoneNumberUtil.isValidNumberForRegion(phoneNumber, region)
                || phoneNumberUtil.isValidNumber(phoneNumber);
        return new NumberValidationResult(valid);
    }
}
