/*
 * Holds the app's ConfigurationModel. It reads the first stored model from ModelStorageManager,
 * caches it in memory, and writes changes back through the same storage. When a default is needed,
 * it builds one from the device's first locale country and a node name, asking the localization
 * manager to parse that node's dialplans and pick the matching supported country.
 * resetConfiguration joins the two halves by building a default and storing it as the current
 * configuration.
 */
package com.dortevik.android.asl.config.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.AbsManager;
import com.dortevik.android.asl.managers.ModelStorageManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.CountryModel;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.utils.SystemUtils;

import java.util.ArrayList;

public class ConfigurationManager extends AbsManager implements IConfigurationManager {

    private final ModelStorageManager mStorageManager;
    private final Configuration mConfiguration;
    private ConfigurationModel mCurrentConfig;

    public ConfigurationManager(final Context context) {
        super(context);
        mConfiguration = context.getResources().getConfiguration();
        mStorageManager = (ModelStorageManager)ServiceManager.getInstance().getManager("model_storage");
    }

    @Override
    public ConfigurationModel getConfiguration() {
        // A cached model is returned without touching storage; the cache is filled only by a
        // non-null read here or by updateConfiguration.
        if (mCurrentConfig != null) {
            return mCurrentConfig;
        }

        ArrayList<ModelInterface> list = mStorageManager.getCollection(new ConfigurationModel());
        if (list.size() == 0) {
            return null;
        }

        ConfigurationModel data = (ConfigurationModel)list.get(0);
        // A null first element is not cached, so the next call reads storage again.
        if (data == null) {
            return null;
        }

        mCurrentConfig = data;
        return data;
    }

    @Override
    public ConfigurationModel resetConfiguration() {
        ConfigurationModel model = getDefaultConfiguration();
        updateConfiguration(model);
        return model;
    }

    @Override
    public boolean updateConfiguration(ConfigurationModel config) {
        // The cache is set before storing, so it holds the new model even if storeData returns
        // false.
        mCurrentConfig = config;
        return mStorageManager.storeData(config);
    }

    @Override
    public ConfigurationModel getDefaultConfiguration() {
        String node = "Production";

        return getDefaultConfiguration(mConfiguration.getLocales().get(0).getCountry(), node);
    }

    @Override
    public ConfigurationModel getDefaultConfiguration(String country, String node) {
        ConfigurationModel model = new ConfigurationModel();

        // Release builds get log level 0, other builds 6.
        model.setLogLevel(SystemUtils.isRelease() ? 0 : 6);

        // A null or empty country or node falls back to the first locale's country and
        // "Production", so ("", null) on a device whose locale country is FR becomes ("FR",
        // "Production").
        if (TextUtils.isEmpty(country)) {
            country = mConfiguration.getLocales().get(0).getCountry();
        }

        if (TextUtils.isEmpty(node)) {
            node = "Production";
        }

        ServiceManager serviceManager = ServiceManager.getInstance();
        ILocalizationManager i18nManager =
            (ILocalizationManager)serviceManager.getManager("localization");
        i18nManager.parseDialplans(node);
        ArrayList<CountryModel> countries = i18nManager.getSupportedCountries(model);
        for (CountryModel countryModel : countries) {
            String carrierCountry = countryModel.getDialplan();
            // The match ignores case, so country "gb" selects dialplan "GB"; if nothing matches,
            // the dialplan stays unset and validateDialplan is not called.
            if (!country.equalsIgnoreCase(carrierCountry)) {
                continue;
            }

            // the US dialplan is never picked here
            if ("US".equals(carrierCountry)) {
                continue;
            }

            model.setDialplan(carrierCountry);
            i18nManager.validateDialplan(carrierCountry, node);
            break;
        }

        model.setNode(node);
        // The remaining fields are copied from the localization manager's current dialplan for
        // this model.
        model.fillWith(i18nManager.getCurrentDialplan(model));

        boolean demoMode = false;

        // The debug flag is always false for a default configuration.
        model.setDebug(demoMode);

        return model;

    }

    @Override
    public void setOnboardingPermissionsShown() {
        // Expects a stored or cached configuration to exist; the flag change is then persisted
        // through updateConfiguration.
        ConfigurationModel configuration = getConfiguration();
        configuration.setOnboardingPermissionsShown();
        updateConfiguration(configuration);
    }
}
