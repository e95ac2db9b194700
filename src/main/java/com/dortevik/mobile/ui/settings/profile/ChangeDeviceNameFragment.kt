/*
 * Renames this phone's device: Save checks for an empty name, renames off the main thread and goes
 * back only on success.
 */
package com.dortevik.mobile.ui.settings.profile

import com.dortevik.android.asl.devices.interactor.DevicesInteractor
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.settings.SettingValueFragment

/** The name of this phone's device (action_to_change_device_name); the profile follows the device. */
class ChangeDeviceNameFragment : SettingValueFragment() {
    override val argumentKey = "deviceName"
    override val titleRes = R.string.PrefDeviceName

    /**
     * The value is trimmed before this check, so a name of only spaces is refused too.
     */
    override fun invalidMessage(value: String) = if (value.isEmpty()) R.string.AddToSharedContactsEnterName else null

    override suspend fun save(value: String) = DevicesInteractor.getInstance().renameDevice(value)
}
