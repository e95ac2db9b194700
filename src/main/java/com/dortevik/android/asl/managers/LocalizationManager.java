/*
 * Holds the dialplans, supported countries and app languages read from one node's plist asset,
 * together with the node they were read for, and keeps the app locale in its own preferences file.
 * Each dialplan, country or language lookup first calls ensureParsed, which re-reads the asset
 * only when a different node is asked for, so a lookup for another node replaces what every later
 * caller sees. Dialplans are found by exact name first, then ignoring case, and the default
 * dialplan covers a missing or unknown name. Every method that touches this state is synchronized,
 * so no caller sees dialplans that are only half replaced.
 */
package com.dortevik.android.asl.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.models.ConfigurationModel;
import com.dortevik.android.asl.models.CountryModel;
import com.dortevik.android.asl.models.DialplanModel;
import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.android.asl.utils.DialplanPListParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Dialplans and the app's locale. The dialplans of a server node are read from the bundled plist
 * asset dialplans/&lt;node&gt;.plist; a node without its own file (Custom, DA3, DC3) uses the
 * Production one. The current dialplan is the one the configuration names, US when it names none
 * that is known.
 */
public class LocalizationManager extends AbsManager implements ILocalizationManager {

    private static final String DIALPLANS_ASSET_DIR = "dialplans/";
    private static final String DIALPLANS_ASSET_EXTENSION = ".plist";
    private static final String DEFAULT_NODE = "Production";

    private static final String PREFERENCES_FILE = "localization";
    private static final String KEY_APP_LOCALE = "key_app_locale";

    private final SharedPreferences mPreferences;

    /**
     * This is the node the held dialplans belong to. It is null until the first read, which is
     * what lets ensureParsed(null) load the default node exactly once.
     */
    private String mParsedNode;
    private HashMap<String, DialplanModel> mDialplans = new HashMap<>();
    private ArrayList<CountryModel> mSupportedCountries = new ArrayList<>();
    private ArrayList<String> mSupportedAppLanguages = new ArrayList<>();
    private Locale mCurrentLocale;

    public LocalizationManager(Context context) {
        super(context);
        mPreferences = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void setCurrentLocale(Locale locale) {
        mCurrentLocale = locale;
        SharedPreferences.Editor editor = mPreferences.edit();
        if (locale == null) {
            editor.remove(KEY_APP_LOCALE);
        } else {
            // A language tag such as "pt-BR" is what forLanguageTag in getCurrentLocale turns back
            // into the same locale.
            editor.putString(KEY_APP_LOCALE, locale.toLanguageTag());
        }
        editor.commit();
    }

    /**
     * The locale chosen for the app, or the device's locale when none was chosen.
     */
    @Override
    public synchronized Locale getCurrentLocale() {
        if (mCurrentLocale == null) {
            String stored = mPreferences.getString(KEY_APP_LOCALE, null);
            if (!TextUtils.isEmpty(stored)) {
                // An empty or missing stored value leaves the cache null, so the device locale is
                // asked for on every call and follows any change to it.
                mCurrentLocale = Locale.forLanguageTag(stored);
            }
        }
        return mCurrentLocale != null ? mCurrentLocale : Locale.getDefault();
    }

    @Override
    public synchronized ArrayList<String> getSupportedAppLanguages() {
        ensureParsed(null);
        // Returns a copy, so callers can't change the list that the dialplans share.
        return new ArrayList<>(mSupportedAppLanguages);
    }

    /**
     * Switches the configuration to the dialplan of the country. The configuration takes the
     * dialplan's settings, keeping the servers of a Custom node. An unknown country changes
     * nothing.
     */
    @Override
    public synchronized void setCurrentDialplan(String countryCode) {
        IConfigurationManager configurationManager = getConfigurationManager();
        ConfigurationModel configuration = configurationManager.getConfiguration();
        // With no configuration yet the node is null, so the held dialplans are searched, or
        // Production's if none were read.
        ensureParsed(configuration != null ? configuration.getNode() : null);
        DialplanModel dialplan = findDialplan(countryCode);
        if (dialplan == null) {
            ASLog.w("LocalizationManager: unknown dialplan " + countryCode);
            return;
        }
        if (configuration == null) {
            configuration = configurationManager.getDefaultConfiguration(countryCode, mParsedNode);
        }
        // The name is set before fillWith copies the dialplan's settings, and the updated
        // configuration is then handed to updateConfiguration.
        configuration.setDialplan(dialplan.getName());
        configuration.fillWith(dialplan);
        configurationManager.updateConfiguration(configuration);
    }

    @Override
    public synchronized DialplanModel getCurrentDialplan(ConfigurationModel configurationModel) {
        String node = configurationModel != null ? configurationModel.getNode() : null;
        ensureParsed(node);
        // An unknown or empty dialplan name in the configuration falls back to the default
        // dialplan instead of returning null.
        DialplanModel dialplan = configurationModel != null ? findDialplan(configurationModel.getDialplan()) : null;
        return dialplan != null ? dialplan : getDefaultDialplan();
    }

    @Override
    public synchronized DialplanModel getCurrentDialplan() {
        ConfigurationModel configuration = getConfigurationManager().getConfiguration();
        if (configuration != null) {
            return getCurrentDialplan(configuration);
        }
        ensureParsed(null);
        // Without a configuration, the locale's country picks the dialplan: for fr-FR it looks up
        // "FR", which also matches a key "fr" through the case-insensitive search.
        DialplanModel dialplan = findDialplan(getCurrentLocale().getCountry());
        return dialplan != null ? dialplan : getDefaultDialplan();
    }

    /**
     * Reads the dialplans of the node, replacing those read before.
     */
    @Override
    public synchronized void parseDialplans(String node) {
        String nodeName = TextUtils.isEmpty(node) ? DEFAULT_NODE : node;
        DialplanPListParser parser = new DialplanPListParser(null);
        InputStream stream = openDialplans(nodeName);
        if (stream == null && !DEFAULT_NODE.equals(nodeName)) {
            stream = openDialplans(DEFAULT_NODE);
        }
        if (stream != null) {
            try {
                parser.parse(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // nothing was written
                }
            }
        } else {
            // With no asset at all, the fields below take whatever the parser holds without having
            // read anything. The node is still recorded, so the read is not retried for that node.
            ASLog.e("LocalizationManager: no dialplans for node " + nodeName);
        }
        mDialplans = parser.getDialplans();
        mSupportedCountries = parser.getSupportedCountries();
        mSupportedAppLanguages = parser.getSupportedAppLanguages();
        for (DialplanModel dialplan : mDialplans.values()) {
            dialplan.setSupportedAppLanguages(mSupportedAppLanguages);
        }
        // The requested name is recorded, not the file that was read. After DA3 falls back to
        // Production.plist, mParsedNode is "DA3", so another DA3 lookup does not read again, while
        // a switch to "Production" does.
        mParsedNode = nodeName;
    }

    @Override
    public synchronized ArrayList<CountryModel> getSupportedCountries(ConfigurationModel configurationModel) {
        ensureParsed(configurationModel != null ? configurationModel.getNode() : null);
        return new ArrayList<>(mSupportedCountries);
    }

    /**
     * Whether the dialplans of the node (the ones read last when no node is given) include the
     * dialplan.
     */
    @Override
    public synchronized boolean validateDialplan(String dialplan, String node) {
        // This may replace the held dialplans: validating against another node leaves that node's
        // dialplans in place, and the next lookup for the configured node reads its file again.
        ensureParsed(node);
        return findDialplan(dialplan) != null;
    }

    private InputStream openDialplans(String node) {
        try {
            // open throws IOException for a missing asset, and the null returned here tells
            // parseDialplans to try the default node.
            return mContext.getAssets().open(DIALPLANS_ASSET_DIR + node + DIALPLANS_ASSET_EXTENSION);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the node's dialplans unless they are the ones held; with no node, reads the default
     * node's only when nothing was read yet.
     */
    private void ensureParsed(String node) {
        if (TextUtils.isEmpty(node)) {
            // Without a node, whatever was read last is kept, even if it is another node's
            // dialplans.
            if (mParsedNode == null) {
                parseDialplans(DEFAULT_NODE);
            }
            return;
        }
        if (!node.equals(mParsedNode)) {
            parseDialplans(node);
        }
    }

    private DialplanModel findDialplan(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        DialplanModel dialplan = mDialplans.get(name);
        if (dialplan != null) {
            return dialplan;
        }
        // This scan runs only when the exact lookup misses. If two keys differ only in case,
        // whichever the map yields first wins.
        for (HashMap.Entry<String, DialplanModel> entry : mDialplans.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The US dialplan, else the first supported country's; an empty model when none was read.
     */
    private DialplanModel getDefaultDialplan() {
        DialplanModel dialplan = findDialplan(DialplanModel.US);
        if (dialplan == null) {
            for (CountryModel country : mSupportedCountries) {
                dialplan = findDialplan(country.getDialplan());
                if (dialplan != null) {
                    break;
                }
            }
        }
        if (dialplan == null) {
            // The empty fallback is built anew on each call and never added to the map, so later
            // lookups still miss it.
            dialplan = new DialplanModel();
            dialplan.setName(DialplanModel.US);
        }
        return dialplan;
    }

    private IConfigurationManager getConfigurationManager() {
        return (IConfigurationManager) ServiceManager.getInstance().getManager("configuration");
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean release() {
        return false;
    }
}
