/*
 * Shows a settings screen of legal documents, where tapping a row opens that document through
 * LegalLinksOpener with the matching LegalType. The account manager, tenant and REGUS flag are
 * read once, when the fragment instance is constructed, so they reflect the account current at
 * that moment. onCreatePreferences attaches a listener to each row it finds and then removes the
 * privacy-policy row for REGUS. The click handlers rely on onViewCreated having already created
 * the opener.
 */
package com.dortevik.mobile.ui.settings

import android.os.Bundle
import android.view.View

import androidx.preference.Preference

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BasePreferenceFragment
import com.dortevik.mobile.utilities.LegalLinksOpener
import com.dortevik.mobile.utilities.LegalType

class LegalPreferencesFragment : BasePreferenceFragment() {
    companion object {
        private const val TERMS_KEY = "pref_legal_terms_of_service"
        private const val PRIVACY_POLICY_KEY = "pref_legal_privacy_policy"
        private const val EULA_KEY = "pref_legal_eula"
        private const val EMERGENCY_KEY = "pref_legal_emergency"
    }

    private lateinit var legalLinksOpener: LegalLinksOpener
    /**
     * Property initializers run in order at construction, so accountManager must be assigned
     * before tenant and isRegus read from it.
     */
    private val accountManager =
        ServiceManager.getInstance().getManager("account") as IAccountManager
    private val tenant: AccountModel.Tenant? = accountManager.currentAccount?.tenant
    /**
     * equals is called on the enum constant, so a null tenant, when there is no current account,
     * simply yields false.
     */
    private val isRegus: Boolean = AccountModel.Tenant.REGUS.equals(tenant)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_legal)
        val termsOfServicePreference = findPreference<Preference?>(TERMS_KEY)
        termsOfServicePreference?.setOnPreferenceClickListener {
            onTermsClick()
        }
        val privacyPolicyPreference = findPreference<Preference?>(PRIVACY_POLICY_KEY)
        privacyPolicyPreference?.setOnPreferenceClickListener {
            onPrivacyPolicyClick()
        }
        val eulaPreference = findPreference<Preference?>(EULA_KEY)
        eulaPreference?.setOnPreferenceClickListener {
            onEulaClick()
        }
        val emergencyPreference = findPreference<Preference?>(EMERGENCY_KEY)
        emergencyPreference?.setOnPreferenceClickListener {
            onEmergencyClick()
        }
        if (isRegus) {
            // for REGUS we must to hide Privacy option menu
            findPreference<Preference?>(PRIVACY_POLICY_KEY)?.let {
                preferenceScreen.removePreference(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned here rather than at declaration; every click handler below reads this lateinit
        // property.
        legalLinksOpener = LegalLinksOpener()
    }

    /**
     * Returning true tells the Preference framework the click was handled; the other three
     * handlers follow the same pattern with their own LegalType.
     */
    private fun onTermsClick(): Boolean {
        legalLinksOpener.open(LegalType.Terms, requireContext())
        return true
    }

    private fun onPrivacyPolicyClick(): Boolean {
        legalLinksOpener.open(LegalType.Privacy, requireContext())
        return true
    }

    private fun onEulaClick(): Boolean {
        legalLinksOpener.open(LegalType.Eula, requireContext())
        return true
    }

    private fun onEmergencyClick(): Boolean {
        legalLinksOpener.open(LegalType.Emergency, requireContext())
        return true
    }
}
