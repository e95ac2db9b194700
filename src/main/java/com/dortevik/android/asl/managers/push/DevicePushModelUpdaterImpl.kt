/*
 * Changes a device's push data in place. updateDevicePushProxy creates the push block when it is
 * absent and copies the configured token proxy. It returns true only when the stored value
 * differed.
 */
package com.dortevik.android.asl.managers.push

import com.dortevik.android.asl.models.ConfigurationModel
import com.dortevik.android.asl.models.webapi.KazooDeviceSipData
import com.dortevik.android.asl.models.webapi.KazooDeviceWithSip

class DevicePushModelUpdaterImpl : DevicePushModelUpdater {

    override fun updateDevicePushProxy(device: KazooDeviceWithSip, configuration: ConfigurationModel): Boolean {
        var push = device.data.push
        if (push == null) {
            push = KazooDeviceSipData.Push()
            device.data.push = push
        }
        return if (configuration.tokenProxy != push.tokenProxy) {
            push.tokenProxy = configuration.tokenProxy
            true
        } else false
    }

    override fun updateDevicePushFullModel(device: KazooDeviceWithSip, configuration: ConfigurationModel,
                                           token: String) {
        // Called first so that device.data.push exists before the token type, the given token and
        // the app constant are written below.
        updateDevicePushProxy(device, configuration)
        val push = device.data.push
        push.apply {
            tokenType = "firebase"
            tokenId = token
            tokenApp = PushRegistrationKeys.PUSH_TOKEN_APP
        }
    }

}
