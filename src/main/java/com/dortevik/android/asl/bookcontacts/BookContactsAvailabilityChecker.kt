/*
 * Decides whether phone book contacts can be offered: the phone book contacts feature toggle must
 * be on and the configuration must not have isolated extension mode enabled.
 */
package com.dortevik.android.asl.bookcontacts

import com.dortevik.android.asl.appstate.featuretoggles.Feature
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager

class BookContactsAvailabilityChecker {

    companion object {

        @JvmStatic
        fun isAvailable(): Boolean {
            val configurationManager = ServiceManager.getInstance()
                .getManager("configuration") as IConfigurationManager
            val isIsolatedMode = configurationManager.configuration.isIsolatedExtensionEnabled
            // Both values are read on every call, so a toggle or configuration change applies to
            // the next check.
            return Feature.PHONE_BOOK_CONTACTS.isEnabled && !isIsolatedMode
        }
    }
}
