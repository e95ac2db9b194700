/*
 * Static helpers that turn phone number strings into display text. Each NumberFormat constant
 * picks one representation from a FormattedNumber built from the raw string. formatNumber then
 * applies a GB short-number rule or libphonenumber's AsYouTypeFormatter, using the region from the
 * configuration's dialplan or, without configuration, the current locale's country. Strict mode,
 * the default, always applies the chosen format and leaves invalid numbers unformatted in
 * formatNumber; non-strict mode returns digitless input as is and only strips separators from
 * invalid numbers.
 */
package com.dortevik.android.asl.utils;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.models.ConfigurationModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class AbsPhoneNumberFormatter {

  public enum NumberFormat {
    NATIONAL {
      @Override
      String getNumberInFormat(final String phone) {
        return getFormattedNumbers(phone).getNationalNumber();
      }
    },

    COUNTRY {
      @Override
      String getNumberInFormat(final String phone) {
        return getFormattedNumbers(phone).getCountryNumber();
      }
    },

    COUNTRY_WITH_PLUS {
      @Override
      String getNumberInFormat(final String phone) {
        return getFormattedNumbers(phone).getCountryNumberWithPlus();
      }
    },

    FULL {
      @Override
      String getNumberInFormat(final String phone) {
        return getFormattedNumbers(phone).getFullNumber();
      }
    },

    SHORT_NATIONAL {
      @Override
      String getNumberInFormat(final  String phone) {
        return getFormattedNumbers(phone).getShortNationalNumber();
      }
    };

    /**
     * Each constant builds a new FormattedNumber from the raw string on every call.
     */
    abstract String getNumberInFormat(final String phone);
  }

  private static final String EU_HELPLINES_PREFIX = "116";
  private static final String UK_COMMERCIAL_PREFIX = "118";

  private static final int SHORT_NUMBER_LENGTH = 6;

  /**
   * Null or empty entries are skipped, so the result can be shorter than the input, unlike
   * formatNumbers.
   */
  public static List<String> getNumbersInFormat(final Collection<String> phones, final NumberFormat format) {
    return getNumbersInFormat(phones, format, true);
  }

  public static List<String> getNumbersInFormat(final Collection<String> phones, final NumberFormat format
    , final boolean isStrict) {
    List<String> forwardFormattedPhone = new ArrayList<>();
    for (String phone : phones) {
      if (!TextUtils.isEmpty(phone)) {
        forwardFormattedPhone.add(getNumberInFormat(phone, format, isStrict));
      }
    }
    return forwardFormattedPhone;
  }

  public static String getNumberInFormat(final String phone, final NumberFormat format) {
    return getNumberInFormat(phone, format, true);
  }

  public static String getNumberInFormat(final String phone, final NumberFormat format, final boolean isStrict) {
    // Non-strict: "abc" has no digits and is returned unchanged, and an invalid number comes back
    // with only its separators removed.
    if (!isStrict) {
        if (TextUtils.isEmpty(phone.replaceAll("[^0-9]",""))) {
            return phone;
        }

        if (!getFormattedNumbers(phone).isValid()) {
            return PhoneNumberUtils.stripSeparators(phone);
        }
    }
    return format.getNumberInFormat(phone);
  }

  public static String cutNumberIfNeeded(final String phone) {
    return getNumberInFormat(phone, NumberFormat.NATIONAL);
  }

  /**
   * replaceFirst treats the prefix as a regular expression; with prefix "00", "0044..." becomes
   * "+44...". Without a configuration the number is returned unchanged.
   */
  public static String replaceInternationalPrefixIfNeeded(final String phone) {
    IConfigurationManager configurationManager = (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
    ConfigurationModel configurationModel = configurationManager.getConfiguration();
    if (configurationModel == null) {
      return phone;
    }
    String prefix = configurationModel.getInternationalPrefix();
    return phone.startsWith(prefix) ? phone.replaceFirst(prefix, "+") : phone;
  }

  public static FormattedNumber getFormattedNumbers(final String contact) {
    return new FormattedNumber(contact);
  }

  public static List<String> formatNumbers(final Collection<String> numbers) {
    // Keeps one output per input, in input order; a null entry becomes "".
    final List<String> formattedNumbers = new ArrayList<>(numbers.size());
    for (String number : numbers) {
      formattedNumbers.add(formatNumber(number));
    }
    return formattedNumbers;
  }

  public static List<String> formatNumbers(final Collection<String> numbers, final NumberFormat format) {
    final List<String> formattedNumbers = new ArrayList<>(numbers.size());
    for (String number : numbers) {
      formattedNumbers.add(formatNumber(number, format));
    }
    return formattedNumbers;
  }

  public static String formatNumber(final String number, final NumberFormat format) {
    return formatNumber(getNumberInFormat(number, format));
  }

  public static String formatNumber(final String number, final NumberFormat format, final boolean isStrict) {
    return formatNumber(getNumberInFormat(number, format, isStrict));
  }

  public static String formatNumber(final String number) {
    return formatNumber(number, true);
  }

  public static String formatNumber(final String number, final boolean isStrict) {
    if (number == null) {
      return "";
    }
    ServiceManager serviceManager = ServiceManager.getInstance();
    IConfigurationManager configurationManager = (IConfigurationManager) serviceManager.getManager("configuration");
    ILocalizationManager localizationManager = (ILocalizationManager) serviceManager.getManager("localization");
    final String countryCode;

    ConfigurationModel configurationModel = configurationManager.getConfiguration();

    // The configuration's dialplan is used as the region code; the locale's country is only the
    // fallback.
    if (configurationModel != null) {
      countryCode = configurationModel.getDialplan();
    }else {
      countryCode = localizationManager.getCurrentLocale().getCountry();
    }
    SpannableStringBuilder numberEditable = new SpannableStringBuilder(number);
    formatCountrySpecific(numberEditable, countryCode);
    final String countrySpecificNumber = numberEditable.toString();
    // Only the GB short-number rule can change the text here; if it did, that result is returned
    // without further formatting.
    if(!number.equals(countrySpecificNumber)){
      return countrySpecificNumber;
    }

    final String strippedNumber = PhoneNumberUtils.stripSeparators(number);
    final FormattedNumber formattedNumber = getFormattedNumbers(strippedNumber);

    // In strict mode an invalid number is returned exactly as given, separators included.
    if (isStrict && !formattedNumber.isValid()){
      return number;
    }
    return formatAsYouType(strippedNumber, countryCode);
  }

  /**
   * Feeds every character into one formatter and keeps only the output after the last one; an
   * empty string is returned unchanged.
   */
  private static String formatAsYouType(final String number, final String regionCode){
    final char[] numberChars = number.toCharArray();
    String outputFormattedNumber = number;
    AsYouTypeFormatter formatter =
            PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionCode);
    for(int i=0; i<numberChars.length; i++){
      final String formattedVersion = formatter.inputDigitAndRememberPosition(numberChars[i]);
      if(i==numberChars.length-1){
        outputFormattedNumber = formattedVersion;
      }
    }
    return  outputFormattedNumber;
  }

  /**
   * Edits the Editable in place: for GB, exactly six characters starting with 116 or 118 get a
   * space after the prefix, so "116123" becomes "116 123".
   */
  public static void formatCountrySpecific(Editable formattedNumber, String countryCode){
    if("GB".equalsIgnoreCase(countryCode) && formattedNumber.length() == SHORT_NUMBER_LENGTH){
      String prefix = formattedNumber.subSequence(0,3).toString();
      if(EU_HELPLINES_PREFIX.equals(prefix) || UK_COMMERCIAL_PREFIX.equals(prefix)){
        formattedNumber.insert(3, " ");
      }
    }
  }



}
