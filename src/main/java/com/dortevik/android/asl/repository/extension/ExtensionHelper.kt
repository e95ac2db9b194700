/*
 * Joins the devices and users stored locally for an account by matching each device's ownerId to a
 * user's userId, and turns the matched user into an extension value keyed by the device's
 * username. Every method reads devices inside runBlocking, so the calling thread waits until that
 * read finishes. Users are read without a coroutine. Three methods build whole maps that differ
 * only in the value type, and one resolves a single username.
 */
package com.dortevik.android.asl.repository.extension

import com.dortevik.android.asl.devices.repository.DevicesRepository
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.models.extensionName
import com.dortevik.android.asl.models.toBaseExtension
import com.dortevik.android.asl.models.toExtension
import com.dortevik.android.asl.models.webapi.ExtensionsModel
import com.dortevik.android.asl.users.UsersRepository
import kotlinx.coroutines.runBlocking

class ExtensionHelper {

    private val devicesRepository = DevicesRepository()
    private val usersRepository = UsersRepository()

    /**
     * Returns null when no device has this username or no user owns the first such device; users
     * are loaded only after a device matches.
     */
    fun findExtensionByUserName(userName: String, accountModel: AccountModel): ExtensionsModel.Extension? {
        val devices = runBlocking { devicesRepository.getLocally(accountModel.login) }
        return devices.firstOrNull { it.username == userName }?.let { device ->
            usersRepository.getLocally(accountModel.login)
                .firstOrNull { it.userId == device.ownerId }
                ?.toExtension(accountModel.oomaUrl, accountModel.accountId)
        }
    }

    fun getUsernamesToExtensionNamesMapping(accountModel: AccountModel): Map<String, String> {
        val devices = runBlocking { devicesRepository.getLocally(accountModel.login) }
        // associateBy keeps the last user when two share a userId.
        val extensions = usersRepository.getLocally(accountModel.login).associateBy { it.userId }
        // Devices whose owner is not among the users are dropped, and if two devices share a
        // username toMap keeps the later one; e.g. devices (a, owner 1) and (b, owner 9) with only
        // user 1 give {a to user 1's extension name}.
        return devices.mapNotNull { device ->
            extensions[device.ownerId]?.let { device.username to it.extensionName }
        }.toMap()
    }

    /**
     * Same join as the other maps, but values are built with toBaseExtension.
     */
    fun getSipUsernamesToExtensionsMap(accountModel: AccountModel): Map<String, Contact.Extension> {
        val devices = runBlocking { devicesRepository.getLocally(accountModel.login) }
        val extensions = usersRepository.getLocally(accountModel.login).associateBy { it.userId }
        return devices.mapNotNull { device ->
            extensions[device.ownerId]?.let { device.username to it.toBaseExtension(accountModel.oomaUrl, accountModel.accountId) }
        }.toMap()
    }

    /**
     * Same join, with full extensions built from the account's oomaUrl and accountId.
     */
    fun getUsernamesToExtensionsMap(accountModel: AccountModel): Map<String, ExtensionsModel.Extension> {
        val devices = runBlocking { devicesRepository.getLocally(accountModel.login) }
        val extensions = usersRepository.getLocally(accountModel.login).associateBy { it.userId }
        return devices.mapNotNull { device ->
            extensions[device.ownerId]?.let { device.username to it.toExtension(accountModel.oomaUrl, accountModel.accountId) }
        }.toMap()
    }
}
