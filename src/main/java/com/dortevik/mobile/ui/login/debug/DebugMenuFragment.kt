/*
 * Provides a debug settings screen that shows the current ConfigurationModel in preference widgets
 * and writes user edits back through the configuration manager. onCreatePreferences inflates the
 * preference XML, looks up each widget by key and registers the fragment as its change or click
 * listener. getPreferences and restoreDefaults push a model into the widgets through
 * setPreferences, then refresh the list summaries with setAllSummary. onPreferenceChange sends
 * each key to a configuration setter, flags the configuration as debug and saves it. The exception
 * is choosing a named server, which replaces the whole configuration with that node's defaults;
 * the click handlers either throw a test exception or reset to Production defaults.
 */
package com.dortevik.mobile.ui.login.debug

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.mobile.R
import com.dortevik.mobile.exceptions.FakeTestException
import com.dortevik.mobile.ui.BasePreferenceFragment

/**
 * Acts as its own change and click listener, so both callbacks dispatch on preference.key.
 */
class DebugMenuFragment : BasePreferenceFragment(),
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Keys must match those in debug_menu_preferences, because findPreference looks widgets up by
     * them and a mismatch leaves the field null.
     */
    companion object {
        private const val SERVER_KEY = "server_key"
        private const val LOG_LEVEL_KEY = "log_level_key"
        private const val CALL_RATING_KEY = "call_rating_key"
        private const val CALL_RATING_QUALITY_KEY = "call_rating_quality_key"
        private const val CALL_REC_KEY = "call_rec_key"
        private const val CRASH_KEY = "crash_key"
        private const val RESET_KEY = "reset_key"
        private const val PUSH_NOTIFICATION_SHOW_KEY = "push_notification_show_key"
    }

    /**
     * Each read asks ServiceManager again instead of caching, and configuration below likewise
     * goes through the manager on every read, so one onPreferenceChange call reads it several
     * times.
     */
    private val configurationManager: IConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager

    private val localizationManager: ILocalizationManager
        get() = ServiceManager.getInstance().getManager("localization") as ILocalizationManager

    private val configuration: ConfigurationModel
        get() = configurationManager.configuration

    /**
     * Null until onCreatePreferences runs, or if the key is missing from the XML; every use goes
     * through ?. so a missing widget is skipped.
     */
    private var mServer: ListPreference? = null
    private var mLogLevel: ListPreference? = null
    private var mCallRating: SwitchPreference? = null
    private var mCallRatingQuality: SwitchPreference? = null
    private var mCallRec: SwitchPreference? = null
    private var mPushNotificationShow: SwitchPreference? = null

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.debug_menu_preferences)
        mServer = findPreference(SERVER_KEY)
        mLogLevel = findPreference(LOG_LEVEL_KEY)
        mCallRating = findPreference(CALL_RATING_KEY)
        mCallRatingQuality = findPreference(CALL_RATING_QUALITY_KEY)
        mCallRec = findPreference(CALL_REC_KEY)
        val crash = findPreference<Preference>(CRASH_KEY)
        val reset = findPreference<Preference>(RESET_KEY)
        mPushNotificationShow = findPreference(PUSH_NOTIFICATION_SHOW_KEY)

        mServer?.onPreferenceChangeListener = this
        mLogLevel?.onPreferenceChangeListener = this
        mCallRating?.onPreferenceChangeListener = this
        mCallRatingQuality?.onPreferenceChangeListener = this
        mCallRec?.onPreferenceChangeListener = this
        crash?.onPreferenceClickListener = this
        reset?.onPreferenceClickListener = this
        mPushNotificationShow?.onPreferenceChangeListener = this
    }

    /**
     * Returning true lets the widget keep the new value.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference.key) {
            SERVER_KEY -> {
                val server = newValue as String
                if ("Custom" == server) {
                    // Custom servers are entered in a dialog; the configuration is still saved below
                    CustomServersDialog(context, fragmentManager).show()
                } else {
                    // Any named server replaces the whole configuration with that node's defaults
                    // and returns early, skipping setDebug, the save and the widget update below,
                    // since restoreDefaults already saves and refreshes every widget.
                    restoreDefaults(server)
                    return true
                }
            }
            CALL_REC_KEY -> configuration.setCallRec(newValue as Boolean)
            PUSH_NOTIFICATION_SHOW_KEY -> configuration.isNeedShowPush = newValue as Boolean
            CALL_RATING_QUALITY_KEY -> configuration.setCallRatingQuality(newValue as Boolean)
            CALL_RATING_KEY -> {
                val value = newValue as Boolean
                configuration.setCallRating(value)
                // The quality switch can only be changed while rating is on.
                mCallRatingQuality?.isEnabled = value
            }
            LOG_LEVEL_KEY -> saveLogLevelPreferences(configuration, newValue as String)
        }
        // Every other edit, including choosing Custom, flags the configuration as debug before it
        // is saved.
        configuration.setDebug(true)
        configurationManager.updateConfiguration(configuration)
        // For list preferences, setNewValue also refreshes the summary to the chosen entry's
        // label.
        if (preference is SwitchPreference) {
            preference.setChecked(newValue as Boolean)
        } else if (preference is ListPreference) {
            preference.setNewValue(newValue as String)
        }
        return true
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        if (CRASH_KEY == preference.key) {
            // Throws out of the click handler, with nothing here to catch it.
            throw FakeTestException()
        }
        if (RESET_KEY == preference.key) {
            restoreDefaults("Production")
        }
        return true
    }

    override fun getPreferences() {
        setPreferences(configuration)
        setAllSummary()
    }

    /**
     * Defaults depend on both the current dialplan name and the node; for example,
     * restoreDefaults("Production") fetches the Production defaults for the active dialplan, saves
     * them and redraws every widget.
     */
    private fun restoreDefaults(node: String) {
        val dialplan = localizationManager.currentDialplan.name
        val defaultConfiguration = configurationManager.getDefaultConfiguration(dialplan, node)
        configurationManager.updateConfiguration(defaultConfiguration)
        setPreferences(defaultConfiguration)
        setAllSummary()
    }

    /**
     * Only writes widgets and saves nothing; setting values in code does not call
     * onPreferenceChange.
     */
    private fun setPreferences(configuration: ConfigurationModel) {
        val node = configuration.node
        setServerValue(node)
        mLogLevel?.value = configuration.logLevel.toString()
        val isCallRatingEnabled = configuration.isCallRatingEnabled
        mCallRating?.isChecked = isCallRatingEnabled
        // The quality switch is enabled only when rating is on, matching the CALL_RATING_KEY
        // branch.
        mCallRatingQuality?.isEnabled = isCallRatingEnabled
        mCallRatingQuality?.isChecked = configuration.isCallRatingQualityEnabled
        mCallRec?.isChecked = configuration.isCallRecEnabled
        mPushNotificationShow?.isChecked = configuration.isNeedShowPush
    }

    /**
     * Re-sets each list's current value so its summary shows the matching entry label; a null
     * value is left alone.
     */
    private fun setAllSummary() {
        mServer?.let {
            it.setNewValue(mServer?.value)
        }
        mLogLevel?.let {
            it.setNewValue(mLogLevel?.value)
        }
    }

    /**
     * Matches node case-insensitively against the entry labels and stores the entry's own
     * spelling; for example, node "production" with an entry "Production" selects "Production",
     * and no match selects "Custom".
     */
    private fun setServerValue(node: String) {
        val itemLists = resources.getStringArray(R.array.list_web_server_entries)
        var serverValue = "Custom"
        for (item in itemLists) {
            if (item.equals(node, true)) {
                serverValue = item
                break
            }
        }
        mServer?.value = serverValue
    }

    private fun saveLogLevelPreferences(configuration: ConfigurationModel, value: String) {
        // toInt throws NumberFormatException if the value is not a whole number.
        val logLevel = value.toInt()
        configuration.logLevel = logLevel
        // Applies the level to ASLog at once as well as storing it in the configuration.
        ASLog.setLogLevel(logLevel)
    }
}

/**
 * Ignores null; otherwise it sets the value and copies the matching entry label into the summary,
 * which is null if the value is not among the entry values.
 */
private fun ListPreference.setNewValue(newValue: String?) {
    if (newValue != null) {
        value = newValue
        summary = entry
    }
}
