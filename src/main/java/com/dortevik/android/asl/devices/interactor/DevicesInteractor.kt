/*
 * Passes device operations for the signed-in account to a devices manager fetched from a service
 * registry, filling in the account, owner and device ids from the current account. Both managers
 * are fetched again on every property access rather than stored. Suspend methods that need the
 * current account return a logout failure when no account is set. The flow getters expose state
 * that the manager holds.
 */
package com.dortevik.android.asl.devices.interactor

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.devices.managers.DevicesManager
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.devices.models.DeviceState
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ServiceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class DevicesInteractor {

    companion object {
        const val MAX_LENGTH_NAME = 50

        /**
         * A single shared instance is created when the companion is initialized, and getInstance
         * always returns it.
         */
        private val instance = DevicesInteractor()

        fun getInstance(): DevicesInteractor = instance
    }

    private val serviceManager = ServiceManager.getInstance()

    private val devicesManager: DevicesManager
        /**
         * This custom getter has no backing field, so the lookup and cast run on each access. A
         * registry entry of another type throws ClassCastException here.
         */
        private get() = serviceManager.getManagerV2("devices") as DevicesManager

    private val accountManager: IAccountManager
        private get() = serviceManager.getManager("account") as IAccountManager

    // Fire-and-forget refresh; skipped when there is no account or no account id.
    fun updateDevicesByRevisionsAsync() {
        val accountModel = accountManager.currentAccount
        if (accountModel != null && !accountModel.accountId.isNullOrEmpty()) {
            // Launches in a new standalone scope, so no caller can cancel the update or see its
            // result.
            CoroutineScope(Dispatchers.IO).launch {
                devicesManager.updateDevicesByRevisions(accountModel)
            }
        }
    }

    /**
     * Passes the caller's ids straight through with the flag set to true, while getAllDevices
     * passes false for enableGroupCheck.
     */
    suspend fun getDevices(accountId: String, userId: String) =
        devicesManager.getConnectedDevices(accountId, userId, true)

    suspend fun unlinkDevice(accountId: String, deviceDomainModel: DeviceDomainModel) =
        devicesManager.unlinkDevice(accountId, deviceDomainModel)

    suspend fun getDevice(): Result<DeviceDomainModel> {
        val currentAccount = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        // Uses the current account's own device id, so the result is this session's device.
        return devicesManager.getDevice(
            accountId = currentAccount.accountId,
            ownerId = currentAccount.ownerId,
            currentAccount.deviceId
        )
    }

    suspend fun getAllDevices(): Result<List<DeviceDomainModel>> {
        val currentAccount = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return devicesManager.getConnectedDevices(
            accountId = currentAccount.accountId,
            ownerId = currentAccount.ownerId,
            enableGroupCheck = false
        )
    }

    suspend fun renameDevice(deviceName: String): Result<DeviceDomainModel> {
        val currentAccount = accountManager.currentAccount
            ?: return Result.Failure(Error.LogoutError)
        return devicesManager.renameDevice(
            accountId = currentAccount.accountId,
            ownerId = currentAccount.ownerId,
            deviceId = currentAccount.deviceId,
            deviceName = deviceName
        )
    }

    /**
     * The manager is resolved anew on each call, so the flow comes from whichever manager is
     * registered at that moment.
     */
    fun getDeviceFlow(): StateFlow<DeviceState> = devicesManager.deviceFlow

    fun getDevicesStateFlow(): StateFlow<List<DeviceDomainModel>> = devicesManager.allDevicesState

}
