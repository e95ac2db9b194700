/*
 * Contract for reading, updating and resetting the app configuration, building defaults in general
 * or for a country code and dialplan, and recording that onboarding permissions were shown.
 */
package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.models.ConfigurationModel;

public interface IConfigurationManager {

    ConfigurationModel getConfiguration();

    boolean updateConfiguration(ConfigurationModel config);

    void setOnboardingPermissionsShown();

    ConfigurationModel resetConfiguration();

    ConfigurationModel getDefaultConfiguration();

    ConfigurationModel getDefaultConfiguration(String countryCode, String dialplan);
}
