/*
 * Reads and changes the app's server configuration through the manager stored in ServiceManager
 * under "configuration", which is looked up again on every access. setNode builds a default
 * configuration from the current dial plan's name and the given node. setCustomNode instead edits
 * the current configuration field by field. Both hand the result to updateConfiguration, and the
 * getters read fields of the current configuration.
 */
package com.dortevik.android.asl.config.interactors

import com.dortevik.android.asl.config.managers.ConfigurationManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager

class ConfigurationInteractor {

    /**
     * The cast throws if the manager stored under "configuration" is not a ConfigurationManager.
     */
    val configurationManager: ConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as ConfigurationManager

    fun setNode(node: String) {
        val dialPlanName = (ServiceManager.getInstance().getManager("localization") as ILocalizationManager).getCurrentDialplan().getName()
        // Builds a new configuration rather than editing the current one, unlike setCustomNode.
        val configuration = configurationManager.getDefaultConfiguration(dialPlanName, node)
        configurationManager.updateConfiguration(configuration)
    }

    fun getNode(): String {
        return configurationManager.configuration.node
    }

    fun setCustomNode(customWebServer: String, webApi: String,
                      customSipServer: String, dnsServer: ArrayList<String>, nodeName: String) {
        val configuration = configurationManager.configuration
        configuration.server = customWebServer
        configuration.webApiServer = webApi
        configuration.sipServer = customSipServer
        // The SIP domain gets the same value as the SIP server.
        configuration.sipDomain = customSipServer
        configuration.node = nodeName
        configuration.dnsServerAddresses = dnsServer
        // Fall back to a public DNS server when none is given
        if (dnsServer.isEmpty()) configuration.dnsServerAddresses.add("8.8.8.8")
        // Every field is set before this single update call.
        configurationManager.updateConfiguration(configuration)
    }

    fun getServer(): String {
        return configurationManager.configuration.server
    }

    fun getSipServer(): String {
        return configurationManager.configuration.sipServer
    }

    val isCellCallingModeEnabled: Boolean
        get() = configurationManager.configuration.isCellCallingModeEnabled
}
