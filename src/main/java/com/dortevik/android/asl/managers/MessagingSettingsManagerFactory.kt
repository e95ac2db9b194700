package com.dortevik.android.asl.managers

import com.dortevik.android.asl.managers.interfaces.IMessagingSettingsManager

/**
 * Builds the manager behind the "messaging_setting_manager" key.
 */
object MessagingSettingsManagerFactory {

    @JvmStatic
    fun create(): IMessagingSettingsManager = MessagingSettingsManager()
}
