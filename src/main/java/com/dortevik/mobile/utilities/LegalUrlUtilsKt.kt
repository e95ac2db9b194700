@file:JvmName("LegalUrlUtilsKt")

package com.dortevik.mobile.utilities

/**
 * Unlisted dialplans fall back to the US terms and EULA URLs.
 */
const val URL_ToC_US = "https://www.vendor.example/legal/terms-and-conditions-embed/"
const val URL_PRIVACY_US = "https://www.vendor.example/legal/privacy-policy?is_embed=true"
const val URL_EULA_US = "https://www.vendor.example/legal/end-user-license?is_embed=true"

const val URL_ToC_UK = "https://www.vendor.example/legal/partner-uk-terms-of-service?is_embed=true"
const val URL_PRIVACY_UK = "https://www.vendor.example/legal/partner-uk-privacy-policy?is_embed=true"
const val URL_EULA_UK = "https://www.vendor.example/legal/partner-uk-end-user-license-android?is_embed=true"

/**
 * Canadian terms and privacy use a separate host, while the Canadian EULA points at the same page
 * as the US one.
 */
const val URL_ToC_CA = "https://www.vendor-ca.example/legal/terms-and-conditions-embed/"
const val URL_PRIVACY_CA = "https://www.vendor-ca.example/legal/privacy-policy?is_embed=true"
const val URL_EULA_CA = "https://www.vendor.example/legal/end-user-license?is_embed=true"

const val URL_ToC_FR = "https://www.vendor.example/legal/white-label-terms-of-service-fr?is_embed=true"
/**
 * This URL fixes language=fr itself rather than taking the locale.
 */
const val URL_PRIVACY_FR = "https://www.vendor.example/legal/partner-fr-privacy-policy?language=fr&is_embed=true"
const val URL_EULA_FR = "https://www.vendor.example/legal/white-label-end-user-license-fr?is_embed=true"

const val URL_ToC_ES = "https://www.vendor.example/legal/white-label-terms-of-service-es?is_embed=true"
const val URL_EULA_ES = "https://www.vendor.example/legal/white-label-end-user-license-es?is_embed=true"

/**
 * Incomplete on its own. Callers append the locale language code.
 */
const val URL_REGUS_ToC = "https://www.vendor.example/legal/white-label-terms-of-service?is_embed=true&language="

const val URL_REGUS_EULA = "https://www.vendor.example/legal/white-label-end-user-license?is_embed=true&language="
