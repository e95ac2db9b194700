/*
 * Login screen variant for phone numbers with a country picker. The country list and dialplan come
 * from the localization and configuration managers, and the chosen dialplan drives number
 * formatting and the locale values sent to the logger. updateConfiguration runs on start and
 * whenever the view model reports a configuration change; it preselects a matching country only
 * while none is selected. Picking a country in the spinner reapplies the dialplan, refreshes the
 * login field and clears the remembered last-account keys. The lateinit fields are set in
 * onCreateView, so updateConfiguration depends on it having run first.
 */
package com.dortevik.mobile.ui.login

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager
import com.dortevik.android.asl.models.CountryModel
import com.dortevik.android.asl.utils.SystemUtils
import com.dortevik.mobile.R
import com.dortevik.mobile.utilities.PhoneNumberFormattingTextWatcher
import java.util.Locale

class LoginByNumberFragment : LoginFragment() {
    private lateinit var onPhoneNumberChangeListener: PhoneNumberFormattingTextWatcher
    private lateinit var spinner: CountrySelector
    private lateinit var countryAdapter: CountryAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        val serviceManager = ServiceManager.getInstance()
        val localizationManager = serviceManager.getManager("localization") as ILocalizationManager
        val configurationManager = serviceManager.getManager("configuration") as IConfigurationManager
        val configuration = configurationManager.configuration
        val countries = localizationManager.getSupportedCountries(configuration)
        // The list is sorted by name only here. updateConfiguration passes the adapter the list in
        // the order the manager returns it.
        countries.sortBy { it.name }
        spinner = rootView!!.findViewWithTag("login_country_selector") as CountrySelector
        countryAdapter = CountryAdapter(activity)
        countryAdapter.setData(countries)
        spinner.adapter = countryAdapter
        val dialplan = (ServiceManager.getInstance().getManager("configuration") as IConfigurationManager).configuration.dialplan
        val maxLength = resources.getInteger(R.integer.edit_text_number_max_length)
        onPhoneNumberChangeListener = object : PhoneNumberFormattingTextWatcher(dialplan, maxLength, false) {
            override fun afterTextChanged(s: Editable) {
                // Only a leading '+' is allowed
                if (s.toString().contains("+")) {
                    // Scanning starts at 1, so a '+' at position 0 survives. After a delete the
                    // index stays put because the next character shifts into it, so "+1+2+"
                    // becomes "+12" before the formatter runs.
                    var index = 1
                    while (index < s.length) {
                        if (s[index] == '+') {
                            s.delete(index, index + 1)
                        } else {
                            index += 1
                        }
                    }
                }
                super.afterTextChanged(s)
            }
        }
        addLoginTextWatcher(onPhoneNumberChangeListener)
        val onConfigurationChanged = loginViewModel.onConfigurationChanged
        // Observed with the view lifecycle owner, so the callback stops once the view is
        // destroyed.
        onConfigurationChanged.observe(viewLifecycleOwner) {
            updateConfiguration()
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        updateConfiguration()
    }

    fun updateConfiguration() {
        val serviceManager: ServiceManager = ServiceManager.getInstance()
        val localizationManager = serviceManager.getManager("localization") as ILocalizationManager
        val configurationManager = serviceManager.getManager("configuration") as IConfigurationManager
        val configuration = configurationManager.configuration
        val countries = localizationManager.getSupportedCountries(configuration)
        countryAdapter.setData(countries)
        val dialplan = configuration.dialplan
        // A negative selection means nothing is chosen yet. Every country whose dialplan equals
        // the configured one is selected in turn, so with duplicates the last match stays
        // selected.
        if (countryAdapter.selection < 0) {
            var index = 0
            val length = countries.size
            while (index < length) {
                if (countries[index].dialplan == dialplan) {
                    spinner.setSelection(index)
                    selectCountry(index)
                }
                index += 1
            }
        }
        // The listener is attached after the initial selection. setDialplan then applies the
        // configured dialplan whether or not a matching country was found.
        spinner.setOnItemSelectedListener(SpinnerInteractionListener())
        setDialplan(dialplan)
    }

    private fun selectCountry(position: Int) {
        countryAdapter.setSelection(position)
        spinner.setDrawable(countryAdapter.getFlagResId(position))
    }

    /**
     * The localization manager receives the new dialplan before its currentLocale is read for the
     * logger. The number formatter receives the same code last, so later input is formatted for
     * that country.
     */
    private fun setDialplan(countryCode: String) {
        val serviceManager: ServiceManager = ServiceManager.getInstance()
        val localizationManager: ILocalizationManager = serviceManager.getManager("localization") as ILocalizationManager
        localizationManager.setCurrentDialplan(countryCode)
        SystemUtils.applySystemLocale(Locale.getDefault())
        val loggerManager = serviceManager.getManager("logger") as ILoggerManager
        val appLocale = SystemUtils.convertLocaleToString(localizationManager.currentLocale)
        loggerManager.setAppLocale(appLocale)
        val sysLocale = SystemUtils.convertLocaleToString(Locale.getDefault())
        loggerManager.setSysLocale(sysLocale)
        setMaxExtensionLength()
        onPhoneNumberChangeListener.setCountryCode(countryCode)
    }

    inner class SpinnerInteractionListener : CountrySelector.OnItemSelectedListener {
        override fun onNothingSelected(parent: CountrySelector) {}

        /**
         * Follows the same steps as the initial selection, then removes the saved last active
         * account login and extension on every country pick.
         */
        override fun onItemSelected(parent: CountrySelector, view: View?, position: Int, id: Long) {
            selectCountry(position)
            val model: CountryModel = countryAdapter.getItem(position)
            setDialplan(model.dialplan)
            refreshLoginField()

            val preferenceManager = ServiceManager.getInstance().getManager("preference") as IPreferenceManager
            preferenceManager.removeKey("last_active_account_login")
            preferenceManager.removeKey("last_active_account_extension")
        }
    }
}
