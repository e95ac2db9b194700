/*
 * Holds server addresses read from JSON through Gson, with each SerializedName giving the
 * snake_case key for its field, and the DNS servers given as a list.
 */
package com.dortevik.mobile.ui.login.debug

import com.google.gson.annotations.SerializedName

data class QrCodeModel(@SerializedName("api_server_address") val apiServerAddress: String,
                       @SerializedName("web_api_server_address") val webApiServerAddress: String,
                       @SerializedName("sip_server_address") val sipServerAddress: String,
                       @SerializedName("dns_server_addresses") val dnsServerAddresses: List<String>)
