package com.dortevik.mobile.utilities.validationstrategy;

import com.dortevik.android.asl.utils.validationstrategy.IValidationStrategy;
import com.dortevik.android.asl.utils.validationstrategy.NumberValidationResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * The login number is the company's number, so it must be a valid number of the configured
 * dialplan region; a valid number of another country is rejected.
 */
public class LoginValidationStrategy implements IValidationStrategy {

    @Override
    public NumberValidationResult isNumberValidForRegion(PhoneNumberUtil phoneNumberUtil,
                                                         Phonenumber.PhoneNumber phoneNumber,
                                                         String number,
                                                         String region) {
        return new NumberValidationResult(phoneNumberUtil.isValidNumberForRegion(phoneNumber, region));
    }
}
