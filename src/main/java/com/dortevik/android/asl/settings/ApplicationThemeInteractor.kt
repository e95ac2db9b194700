/*
 * Stores and reads the default night mode as an integer preference, returning the constructor's
 * fallback when nothing has been saved.
 */
package com.dortevik.android.asl.settings

import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager

class ApplicationThemeInteractor(private val fallbackNightMode: Int) {
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val preferenceManager: IPreferenceManager
        get() = serviceManager.getManager("preference") as IPreferenceManager

    /**
     * Read fresh on each access, so a value written by saveDefaultNightMode is seen at once.
     */
    val defaultNightMode: Int
        get() = preferenceManager.getInteger("key_default_night_mode", fallbackNightMode)

    fun saveDefaultNightMode(mode: Int) {
        preferenceManager.putInteger("key_default_night_mode", mode)
    }
}
