/*
 * Builds the PATCH body for an email change: a fresh prefs model whose only assigned field is the
 * email, nested under data, with a null email passed through as is.
 */
package com.dortevik.android.asl.accountprefs.impl.webapi

class EnterpriseUpdateEmailPrefsRequest(
    val data: EnterpriseAccountPrefsModel
) {
    companion object {
        fun from(newEmail: String?): EnterpriseUpdateEmailPrefsRequest {
            return EnterpriseUpdateEmailPrefsRequest(
                EnterpriseAccountPrefsModel().apply {
                    this.email = newEmail
                }
            )
        }
    }
}
