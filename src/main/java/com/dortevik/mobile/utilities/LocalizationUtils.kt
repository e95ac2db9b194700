/*
 * Turns backend error codes, country codes and dialplans into user-facing strings and flag
 * drawables. Each lookup maps a code through a when table to a resource id, using INVALID_RES_ID
 * when nothing matches. It then either resolves that resource or falls back to text from the
 * input. The two getLocalizedError overloads only pick the code and message fields and share one
 * mapper.
 */
package com.dortevik.mobile.utilities

import android.content.Context
import com.dortevik.android.asl.executor.JobResult
import com.dortevik.android.asl.models.CountryModel
import com.dortevik.android.asl.models.LoginResult
import com.dortevik.mobile.R

object LocalizationUtils {

    /**
     * Sentinel meaning no mapping. getFlagResId hands it to callers as is, so they must check for
     * -1 before using it as a drawable.
     */
    private const val INVALID_RES_ID = -1

    /**
     * JvmStatic exposes these as static methods to Java callers.
     */
    @JvmStatic
    fun getLocalizedError(context: Context, jobResult: JobResult<*>): String {
        // The type argument of JobResult plays no part; only errorCode and errorMessage are read.
        return getLocalizedErrorKazoo(context, jobResult.errorCode, jobResult.errorMessage)
    }

    @JvmStatic
    fun getLocalizedError(context: Context, loginResult: LoginResult): String {
        return getLocalizedErrorKazoo(context, loginResult.webErrorCode, loginResult.webAuthMessage)
    }

    /**
     * An errorCode of 500 or 0 yields the generic ErrorTitle string and drops errorMessage. Server
     * text that is kept passes through unchanged, so it is not localized.
     */
    private fun getLocalizedErrorKazoo(context: Context, errorCode: Int, errorMessage: String): String {
        // 401 and 408 keep the server message, everything else gets the generic title
        val errorMessageResId = when (errorCode) {
            401,
            408 -> INVALID_RES_ID
            else -> R.string.ErrorTitle
        }
        return if (errorMessageResId != INVALID_RES_ID) context.getString(errorMessageResId) else errorMessage
    }

    /**
     * Matching is exact and case-sensitive, so "us" or null give INVALID_RES_ID, just like an
     * unlisted code such as "JP".
     */
    @JvmStatic
    fun getFlagResId(countryCode: String?): Int {
        return when (countryCode) {
            "US" -> R.drawable.flag_us
            "NZ" -> R.drawable.flag_nz
            "GB" -> R.drawable.flag_gb
            "FR" -> R.drawable.flag_fr
            "ES" -> R.drawable.flag_es
            "IS" -> R.drawable.flag_is
            "PT" -> R.drawable.flag_pt
            "PL" -> R.drawable.flag_pl
            "NL" -> R.drawable.flag_nl
            "DE" -> R.drawable.flag_ge
            "CA" -> R.drawable.flag_ca
            "BE" -> R.drawable.flag_be
            "AU" -> R.drawable.flag_au
            "DK" -> R.drawable.flag_de
            "FI" -> R.drawable.flag_fi
            "LU" -> R.drawable.flag_lu
            "NO" -> R.drawable.flag_no
            "SE" -> R.drawable.flag_se
            "CH" -> R.drawable.flag_ch
            "TR" -> R.drawable.flag_tr
            "TW" -> R.drawable.flag_tw
            "HK" -> R.drawable.flag_hk
            "ZA" -> R.drawable.flag_za
            "MX" -> R.drawable.flag_mx
            "PA" -> R.drawable.flag_pa
            "CZ" -> R.drawable.flag_cz
            "CO" -> R.drawable.flag_co
            "RO" -> R.drawable.flag_ro
            "AT" -> R.drawable.flag_at
            "HU" -> R.drawable.flag_hu
            "SK" -> R.drawable.flag_sk
            "IT" -> R.drawable.flag_it
            "IE" -> R.drawable.flag_ir
            "GR" -> R.drawable.flag_gr
            "PH" -> R.drawable.flag_ph
            "EE" -> R.drawable.flag_ee
            "IL" -> R.drawable.flag_il
            else -> INVALID_RES_ID
        }
    }


    @JvmStatic
    fun getLocalizedCountryName(context: Context, countryModel: CountryModel): String {
        // Keyed on the dialplan field rather than a separate country code. The table covers the
        // same codes as getFlagResId.
        val countryNameResId = when (countryModel.dialplan) {
            "US" -> R.string.UnitedStates
            "NZ" -> R.string.NewZealand
            "GB" -> R.string.UnitedKingdom
            "FR" -> R.string.France
            "ES" -> R.string.Spain
            "IS" -> R.string.Iceland
            "PT" -> R.string.Portugal
            "PL" -> R.string.Poland
            "NL" -> R.string.Netherlands
            "DE" -> R.string.Germany
            "CA" -> R.string.Canada
            "BE" -> R.string.Belgium
            "AU" -> R.string.Australia
            "DK" -> R.string.Denmark
            "FI" -> R.string.Finland
            "LU" -> R.string.Luxembourg
            "NO" -> R.string.Norway
            "SE" -> R.string.Sweden
            "CH" -> R.string.Switzerland
            "TR" -> R.string.Turkey
            "TW" -> R.string.Taiwan
            "HK" -> R.string.HongKong
            "ZA" -> R.string.SouthAfrica
            "MX" -> R.string.Mexico
            "PA" -> R.string.Panama
            "CZ" -> R.string.Czechia
            "CO" -> R.string.Colombia
            "RO" -> R.string.Romania
            "AT" -> R.string.Austria
            "HU" -> R.string.Hungary
            "SK" -> R.string.Slovakia
            "IT" -> R.string.Italy
            "IE" -> R.string.Ireland
            "GR" -> R.string.Greece
            "PH" -> R.string.Philippines
            "EE" -> R.string.Estonia
            "IL" -> R.string.Israel
            else -> INVALID_RES_ID
        }
        // An unlisted dialplan such as "JP" shows countryModel.name as given, so it may be in a
        // different language from the mapped names.
        return if (countryNameResId != INVALID_RES_ID) context.getString(countryNameResId) else countryModel.name
    }
}
