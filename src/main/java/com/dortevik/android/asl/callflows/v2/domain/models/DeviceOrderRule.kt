package com.dortevik.android.asl.callflows.v2.domain.models

/**
 * One step of ringing devices in order: the device rings for timeout seconds after delay seconds.
 */
data class DeviceOrderRule(
    val deviceId: String,
    val deviceName: String?,
    val timeout: Int,
    val delay: Int = 0
)
