package com.dortevik.android.asl.devices.models

/**
 * A Kazoo device of the account. username is the device's SIP user name, by which calls from it
 * are matched to its owner; "" for a device that has none.
 */
data class DeviceDomainModel(
    val id: String,
    val name: String?,
    val username: String,
    val ownerId: String?,
    val deviceType: String? = null,
    val enabled: Boolean = true
)
