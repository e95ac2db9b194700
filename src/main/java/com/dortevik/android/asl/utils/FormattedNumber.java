package com.dortevik.android.asl.utils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Arrays;
import java.util.Iterator;

/**
 * One phone number in the forms the app stores and compares it in, parsed for the region of the
 * configured dialplan. For "613-555-0123" in the US dialplan: national "6135550123", country
 * "16135550123", country with plus "+16135550123", full "6135550123" (the input without
 * separators), short national "5550123". A number that can't be parsed keeps its digits in every
 * form. Iterating gives the national, country, country-with-plus and full forms, in that order.
 */
public class FormattedNumber implements Iterable<String> {

    private static final String DEFAULT_REGION = "US";
    /** Subscriber part compared when matching numbers loosely. */
    private static final int SHORT_NATIONAL_LENGTH = 7;

    private final String mFullNumber;
    private final String mNationalNumber;
    private final String mCountryNumber;
    private final String mCountryNumberWithPlus;
    private final boolean mIsValid;

    public FormattedNumber(String number) {
        this(number, getDefaultRegion());
    }

    public FormattedNumber(String number, String region) {
        String stripped = number == null ? "" : PhoneNumberUtils.stripSeparators(number);
        mFullNumber = stripped == null ? "" : stripped;

        String national = mFullNumber;
        String country = mFullNumber;
        String countryWithPlus = mFullNumber;
        boolean valid = false;
        if (!TextUtils.isEmpty(mFullNumber)) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber parsed = util.parse(mFullNumber, TextUtils.isEmpty(region) ? DEFAULT_REGION : region);
                // A number too short for a phone number of the region (an emergency or service
                // number, an extension) has no country form either.
                if (util.isPossibleNumber(parsed)) {
                    national = util.getNationalSignificantNumber(parsed);
                    country = parsed.getCountryCode() + national;
                    countryWithPlus = "+" + country;
                }
                valid = util.isValidNumber(parsed);
            } catch (NumberParseException e) {
                // not a phone number: every form keeps the input
            }
        }
        mNationalNumber = national;
        mCountryNumber = country;
        mCountryNumberWithPlus = countryWithPlus;
        mIsValid = valid;
    }

    private static String getDefaultRegion() {
        try {
            IConfigurationManager configurationManager =
                    (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
            ConfigurationModel configuration = configurationManager != null ? configurationManager.getConfiguration() : null;
            if (configuration != null && !TextUtils.isEmpty(configuration.getDialplan())) {
                return configuration.getDialplan();
            }
        } catch (RuntimeException e) {
            // no configuration yet
        }
        return DEFAULT_REGION;
    }

    /**
     * The input without separators.
     */
    public String getFullNumber() {
        return mFullNumber;
    }

    public String getNationalNumber() {
        return mNationalNumber;
    }

    public String getCountryNumber() {
        return mCountryNumber;
    }

    public String getCountryNumberWithPlus() {
        return mCountryNumberWithPlus;
    }

    /**
     * The last digits of the national number, which tell numbers apart whatever prefix they were
     * written with.
     */
    public String getShortNationalNumber() {
        return mNationalNumber.length() > SHORT_NATIONAL_LENGTH
                ? mNationalNumber.substring(mNationalNumber.length() - SHORT_NATIONAL_LENGTH) : mNationalNumber;
    }

    /**
     * Whether the number is a valid phone number of its region.
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * The forms a stored number may be written in, in the order they are tried when matching.
     */
    @Override
    public Iterator<String> iterator() {
        return Arrays.asList(mNationalNumber, mCountryNumber, mCountryNumberWithPlus, mFullNumber).iterator();
    }

    @Override
    public String toString() {
        return mCountryNumberWithPlus;
    }
}
