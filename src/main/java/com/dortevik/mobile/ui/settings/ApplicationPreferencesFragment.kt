package com.dortevik.mobile.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import com.dortevik.android.asl.settings.ApplicationThemeInteractor
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment

/**
 * The More tab's Application screen (application_pref): the theme. The chosen night mode is kept by
 * ApplicationThemeInteractor, which every activity reads in onCreate, and applied at once.
 */
class ApplicationPreferencesFragment : BasePreferenceFragment() {

    companion object {
        private const val THEME_KEY = "pref_theme"
    }

    private val applicationThemeInteractor = ApplicationThemeInteractor(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_application)
        findPreference<ListPreference>(THEME_KEY)?.apply {
            summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
            value = applicationThemeInteractor.defaultNightMode.toString()
            setOnPreferenceChangeListener { _, newValue ->
                val mode = (newValue as String).toInt()
                applicationThemeInteractor.saveDefaultNightMode(mode)
                AppCompatDelegate.setDefaultNightMode(mode)
                true
            }
        }
    }
}
