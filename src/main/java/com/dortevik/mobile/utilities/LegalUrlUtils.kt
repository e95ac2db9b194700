/*
 * Builds the URL of a legal document for the current account and locale. getUrl splits on tenant:
 * REGUS accounts get white-label pages with the language appended, and others get pages chosen by
 * dialplan, a feature flag or string resources. Language, dialplan and tenant are read once in the
 * constructor. The emergency URL also rereads the dialplan's emergency numbers on each call.
 */
package com.dortevik.mobile.utilities

import android.content.Context
import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.mobile.R

class LegalUrlUtils(
    private val localizationManager: ILocalizationManager,
    accountManager: IAccountManager
) {

    private val language = localizationManager.currentLocale.language
    private val dialplan = localizationManager.currentDialplan.name
    /**
     * This is null when there is no current account, and getUrl then treats it like any non-REGUS
     * tenant.
     */
    private val tenant = accountManager.currentAccount?.tenant

    fun getUrl(type: LegalType, context: Context): String {
        return if (tenant == AccountModel.Tenant.REGUS) {
            getRegusUrl(type, context)
        } else {
            getOrdinaryUrl(type, context)
        }
    }

    private fun getRegusUrl(type: LegalType, context: Context): String {
        return when (type) {
            // Both REGUS constants end in "&language=", so a language of "de" gives a URL ending
            // in "?is_embed=true&language=de".
            LegalType.Terms -> URL_REGUS_ToC + language
            LegalType.Eula -> URL_REGUS_EULA + language

            LegalType.Emergency -> getEmergencyUrl(context)

            LegalType.Privacy -> ""
        }
    }

    private fun getOrdinaryUrl(type: LegalType, context: Context): String {
        return when (type) {
            LegalType.Terms -> getTermsUrl(context)
            LegalType.Eula -> getEulaUrl(context)
            LegalType.Privacy -> getPrivacyUrl(context)
            LegalType.Emergency -> getEmergencyUrl(context)
        }
    }

    /**
     * With EXTRA_LEGAL_URL_SET on, the string resource wins for every dialplan. Otherwise "GB"
     * maps to the UK page, and unlisted dialplans such as "DE" fall back to the US page.
     */
    private fun getTermsUrl(context: Context): String {
        return if (Feature.EXTRA_LEGAL_URL_SET.isEnabled) {
            context.getString(R.string.url_terms_conditions)
        } else when(dialplan) {
            "FR" -> URL_ToC_FR
            "GB" -> URL_ToC_UK
            "ES" -> URL_ToC_ES
            "CA" -> URL_ToC_CA
            else -> URL_ToC_US
        }
    }

    private fun getPrivacyUrl(context: Context): String {
        // Unlike terms and EULA, privacy ignores EXTRA_LEGAL_URL_SET, and only unlisted dialplans
        // use the string resource.
        return when(dialplan) {
            "GB" -> URL_PRIVACY_UK
            "FR" -> URL_PRIVACY_FR
            "CA" -> URL_PRIVACY_CA
            else -> context.getString(R.string.url_privacy)
        }
    }

    private fun getEulaUrl(context: Context): String {
        return if (Feature.EXTRA_LEGAL_URL_SET.isEnabled) {
            context.getString(R.string.url_eula)
        } else when(dialplan) {
            "GB" -> URL_EULA_UK
            "FR" -> URL_EULA_FR
            "ES" -> URL_EULA_ES
            else -> URL_EULA_US
        }
    }

    private fun getEmergencyUrl(context: Context): String {
        val baseEmergencyUrl = context.getString(R.string.url_emergency)
        // With SHORT_URL_EMERGENCY on, the resource URL is returned bare. Otherwise parameters are
        // appended to it, each starting with "&".
        return if (Feature.SHORT_URL_EMERGENCY.isEnabled) {
            baseEmergencyUrl
        } else {
            "$baseEmergencyUrl&language=$language" + localizationManager.currentDialplan.emergencyNumbers
                ?.joinToString(separator = ",")
                .let {
                    // This uses a plain let rather than ?.let, so a null list reaches here as
                    // null, and null or empty adds no parameter. With numbers ["911", "112"] and
                    // language "en", the result is base&language=en&emergency_number=911,112.
                    if (it.isNullOrEmpty()) ""
                    else "&emergency_number=$it"
                }
        }
    }
}

const val URL_ToC_US = "https://www.vendor.example/legal/terms-and-conditions-embed/"
const val URL_PRIVACY_US = "https://www.vendor.example/legal/privacy-policy?is_embed=true"
const val URL_EULA_US = "https://www.vendor.example/legal/end-user-license?is_embed=true"

const val URL_ToC_UK = "https://www.vendor.example/legal/partner-uk-terms-of-service?is_embed=true"
const val URL_PRIVACY_UK = "https://www.vendor.example/legal/partner-uk-privacy-policy?is_embed=true"
const val URL_EULA_UK = "https://www.vendor.example/legal/partner-uk-end-user-license-android?is_embed=true"

const val URL_ToC_CA = "https://www.vendor-ca.example/legal/terms-and-conditions-embed/"
const val URL_PRIVACY_CA = "https://www.vendor-ca.example/legal/privacy-policy?is_embed=true"
const val URL_EULA_CA = "https://www.vendor.example/legal/end-user-license?is_embed=true"

const val URL_ToC_FR = "https://www.vendor.example/legal/white-label-terms-of-service-fr?is_embed=true"
const val URL_PRIVACY_FR = "https://www.vendor.example/legal/partner-fr-privacy-policy?language=fr&is_embed=true"
const val URL_EULA_FR = "https://www.vendor.example/legal/white-label-end-user-license-fr?is_embed=true"

const val URL_ToC_ES = "https://www.vendor.example/legal/white-label-terms-of-service-es?is_embed=true"
const val URL_EULA_ES = "https://www.vendor.example/legal/white-label-end-user-license-es?is_embed=true"

/**
 * Unlike the other constants, the REGUS pair ends in an open language parameter, which getRegusUrl
 * fills.
 */
const val URL_REGUS_ToC = "https://www.vendor.example/legal/white-label-terms-of-service?is_embed=true&language="

const val URL_REGUS_EULA = "https://www.vendor.example/legal/white-label-end-user-license?is_embed=true&language="
