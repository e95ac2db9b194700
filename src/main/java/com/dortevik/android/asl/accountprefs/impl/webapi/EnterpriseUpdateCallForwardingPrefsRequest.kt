/*
 * Builds the PATCH body for call forwarding: a fresh prefs model whose only assigned field is the
 * forwarding settings, nested under data.
 */
package com.dortevik.android.asl.accountprefs.impl.webapi

class EnterpriseUpdateCallForwardingPrefsRequest(
    val data: EnterpriseAccountPrefsModel
) {
    companion object {
        fun from(model: EnterpriseCallForwardingModel): EnterpriseUpdateCallForwardingPrefsRequest {
            return EnterpriseUpdateCallForwardingPrefsRequest(
                EnterpriseAccountPrefsModel().apply {
                    this.callForwardingModel = model
                }
            )
        }
    }
}
