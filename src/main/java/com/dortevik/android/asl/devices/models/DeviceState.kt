package com.dortevik.android.asl.devices.models

import com.dortevik.android.asl.errorhandling.domain.Error

/**
 * The state of the current account's own device.
 */
sealed class DeviceState {
    object NotLoaded : DeviceState()
    data class Loaded(val device: DeviceDomainModel) : DeviceState()
    data class LoadingError(val error: Error) : DeviceState()
}
