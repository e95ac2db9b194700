package com.dortevik.android.asl.devices.managers

import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.devices.models.DeviceState
import com.dortevik.android.asl.devices.repository.DevicesRepository
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.interfaces.IManager
import com.dortevik.android.asl.models.AccountModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The devices of the signed-in user: the user's own device, all devices the user owns, and the
 * edits the app makes on them (rename, unlink).
 */
class DevicesManager(
    private val repository: DevicesRepository = DevicesRepository()
) : IManager {

    private val _deviceFlow = MutableStateFlow<DeviceState>(DeviceState.NotLoaded)
    private val _allDevicesState = MutableStateFlow<List<DeviceDomainModel>>(emptyList())
    private var currentDeviceId: String? = null

    /**
     * The state of the current account's device, as last read or renamed.
     */
    val deviceFlow: StateFlow<DeviceState>
        get() = _deviceFlow

    /**
     * The devices the user owns, as last read without the group check.
     */
    val allDevicesState: StateFlow<List<DeviceDomainModel>>
        get() = _allDevicesState

    /**
     * The user's devices. With enableGroupCheck only devices of the app's own kind are kept, which
     * are the ones that count against the device limit.
     */
    suspend fun getConnectedDevices(
        accountId: String?,
        ownerId: String?,
        enableGroupCheck: Boolean
    ): Result<List<DeviceDomainModel>> {
        if (accountId.isNullOrEmpty() || ownerId.isNullOrEmpty()) {
            return Result.Failure(Error.LogoutError)
        }
        return when (val result = repository.getUserDevices(accountId, ownerId)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> {
                val devices = result.data.orEmpty()
                if (enableGroupCheck) {
                    Result.Success(devices.filter { it.deviceType in APP_DEVICE_TYPES })
                } else {
                    _allDevicesState.value = devices
                    Result.Success(devices)
                }
            }
        }
    }

    /**
     * Deletes the device on the server and drops it from the held list.
     */
    suspend fun unlinkDevice(accountId: String, deviceDomainModel: DeviceDomainModel): Result<Unit> {
        return when (val result = repository.deleteDevice(accountId, deviceDomainModel.id)) {
            is Result.Failure -> Result.Failure(result.error)
            is Result.Success -> {
                _allDevicesState.value = _allDevicesState.value.filter { it.id != deviceDomainModel.id }
                Result.Success(Unit)
            }
        }
    }

    suspend fun getDevice(accountId: String?, ownerId: String?, deviceId: String?): Result<DeviceDomainModel> {
        if (accountId.isNullOrEmpty() || ownerId.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            return Result.Failure(Error.LogoutError)
        }
        currentDeviceId = deviceId
        return publish(repository.getDevice(accountId, deviceId))
    }

    suspend fun renameDevice(
        accountId: String?,
        ownerId: String?,
        deviceId: String?,
        deviceName: String
    ): Result<DeviceDomainModel> {
        if (accountId.isNullOrEmpty() || ownerId.isNullOrEmpty() || deviceId.isNullOrEmpty()) {
            return Result.Failure(Error.LogoutError)
        }
        val renameResult = repository.renameDevice(accountId, deviceId, deviceName)
        val result = if (deviceId == currentDeviceId) publish(renameResult) else renameResult
        if (result is Result.Success) {
            result.data?.let { renamed ->
                _allDevicesState.value = _allDevicesState.value.map { if (it.id == renamed.id) renamed else it }
            }
        }
        return result
    }

    /**
     * Re-reads the account's devices (stored for user-name lookups), the user's devices and the
     * current device, after the server reported a device change.
     */
    suspend fun updateDevicesByRevisions(accountModel: AccountModel) {
        val accountId = accountModel.accountId
        if (accountId.isNullOrEmpty()) return
        repository.getDevices(accountId)
        getConnectedDevices(accountId, accountModel.ownerId, false)
        getDevice(accountId, accountModel.ownerId, accountModel.deviceId)
    }

    override fun onCleared() {
        _deviceFlow.value = DeviceState.NotLoaded
        _allDevicesState.value = emptyList()
        currentDeviceId = null
    }

    private fun publish(result: Result<DeviceDomainModel>): Result<DeviceDomainModel> {
        _deviceFlow.value = when (result) {
            is Result.Success -> result.data?.let { DeviceState.Loaded(it) } ?: _deviceFlow.value
            is Result.Failure -> DeviceState.LoadingError(result.error)
        }
        return result
    }

    companion object {
        /**
         * The device types the apps register themselves with (KazooDeviceWithSip): "sip_device"
         * for this mobile app, "browserphone" for the browser softphone.
         */
        private val APP_DEVICE_TYPES = setOf("sip_device", "browserphone")
    }
}
