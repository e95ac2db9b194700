/*
 * Contract for locale and dialplan handling: setting and reading the current locale, listing
 * supported app languages, choosing a dialplan by country code, parsing dialplan JSON, listing
 * supported countries for a configuration, and validating a dialplan against a country code.
 */
package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.CountryModel;
import com.dortevik.android.asl.models.DialplanModel;

import java.util.ArrayList;
import java.util.Locale;

public interface ILocalizationManager {

    void setCurrentLocale(Locale locale);

    Locale getCurrentLocale();

    ArrayList<String> getSupportedAppLanguages();

    void setCurrentDialplan(String countryCode);

    DialplanModel getCurrentDialplan(ConfigurationModel configurationModel);

    DialplanModel getCurrentDialplan();

    void parseDialplans(String dialplanJson);

    ArrayList<CountryModel> getSupportedCountries(ConfigurationModel configurationModel);

    boolean validateDialplan(String dialplan, String countryCode);

}
