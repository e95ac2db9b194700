/*
 * Contract for copying push settings from the configuration into a device's SIP data.
 * updateDevicePushProxy reports whether the token proxy changed.
 */
package com.dortevik.android.asl.managers.push

import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip

interface DevicePushModelUpdater {
    fun updateDevicePushProxy(device: KazooDeviceWithSip, configuration: ConfigurationModel): Boolean
    fun updateDevicePushFullModel(device: KazooDeviceWithSip, configuration: ConfigurationModel, token: String)
}
