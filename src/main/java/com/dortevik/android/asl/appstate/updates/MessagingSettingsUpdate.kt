/*
 * An Update that reads the messaging flag from configuration and logs it through the logger
 * manager. Only when the flag is on does it ask the messaging settings manager to update box
 * preferences.
 */
package com.dortevik.android.asl.appstate.updates

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.Update
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager

class MessagingSettingsUpdate : Update
{
    override fun execute()
    {
        val configurationManager = ServiceManager.getInstance().getManager( "configuration" ) as IConfigurationManager
        // Fetched through getManagerV2, unlike the other managers, and before the flag is checked,
        // so this cast runs even when messaging is off.
        val messagingSettingsManager = ServiceManager.getInstance().getManagerV2( "messaging_setting_manager" ) as IMessagingSettingsManager

        val isMessagingEnabled: Boolean = configurationManager.getConfiguration().isMessagingEnabled()

        val loggerManager = ServiceManager.getInstance().getManager( "logger" ) as ILoggerManager
        loggerManager.logMessagingStatus( isMessagingEnabled )

        if( isMessagingEnabled )
        {
            messagingSettingsManager.updateBoxPreferences()
        }
    }
}
