/*
 * Fetches Kazoo devices through DevicesApi, maps the web models to DeviceDomainModel and keeps
 * copies in devices_table through the model storage manager. Each public request runs on the IO
 * dispatcher inside request or requestNullable, which turn a thrown Exception into a
 * Result.Failure through ExceptionHandler. getDevices replaces all stored rows of an account,
 * while renameDevice and deleteDevice change one row each. getLocally and getLocallyByAccountId
 * read stored rows back without a network call.
 */
package com.dortevik.android.asl.devices.repository

import com.dortevik.android.asl.account.managers.IAccountManager
import com.dortevik.android.asl.base.api.ApiServiceDI
import com.dortevik.android.asl.devices.api.DevicesApi
import com.dortevik.android.asl.devices.api.models.DeviceWebModel
import com.dortevik.android.asl.devices.api.models.RenameDeviceRequest
import com.dortevik.android.asl.devices.db.DeviceDbModel
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.dortevik.android.asl.errorhandling.data.ExceptionHandler
import com.dortevik.android.asl.errorhandling.domain.Error
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.managers.ModelStorageManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.web.WebAPIHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kazoo devices of an account: read from the server and kept in devices_table, keyed by account id,
 * so that SIP user names can be matched to their owners without a request.
 */
class DevicesRepository(webUrl: String? = null) {

    /**
     * These managers are looked up again through ServiceManager on every access instead of being
     * held.
     */
    private val serviceManager: ServiceManager
        get() = ServiceManager.getInstance()

    private val storageManager: ModelStorageManager
        get() = serviceManager.getManager("model_storage") as ModelStorageManager

    private val accountManager: IAccountManager
        get() = serviceManager.getManager("account") as IAccountManager

    private val di = ApiServiceDI()

    /**
     * The service is built once, when the repository is created; a given webUrl replaces the base
     * URL from ApiServiceDI.
     */
    private val apiService: DevicesApi = WebAPIHelper.getInstance()
        .getRetrofit(webUrl ?: di.getWebUrl(), di.interceptors.toTypedArray())
        .create(DevicesApi::class.java)

    /**
     * Every device of the account; a successful read replaces the stored ones.
     */
    suspend fun getDevices(accountId: String): Result<List<DeviceDomainModel>> = request {
        // A null data list or null entries just give fewer devices, not a failure. If saveLocally
        // throws, the whole result is a Failure even though the request itself succeeded.
        val devices = apiService.getDevices(accountId).data.toDomainModels()
        saveLocally(accountId, devices)
        devices
    }

    /**
     * The devices owned by one user; nothing is stored.
     */
    suspend fun getUserDevices(accountId: String, ownerId: String): Result<List<DeviceDomainModel>> = request {
        apiService.getUserDevices(accountId, ownerId).data.toDomainModels()
    }

    suspend fun getDevice(accountId: String, deviceId: String): Result<DeviceDomainModel> = requestNullable {
        // A missing data object, or a device without an id, comes back from requestNullable as
        // IncorrectDataError.
        apiService.getDevice(accountId, deviceId).data?.toDomainModel()
    }

    suspend fun renameDevice(accountId: String, deviceId: String, name: String): Result<DeviceDomainModel> =
        requestNullable {
            // The stored row is updated only when the response holds a device with an id.
            apiService.updateDevice(accountId, deviceId, RenameDeviceRequest(RenameDeviceRequest.Data(name)))
                .data?.toDomainModel()
                ?.also { updateLocally(accountId, it) }
        }

    suspend fun deleteDevice(accountId: String, deviceId: String): Result<Unit> = request {
        val response = apiService.deleteDevice(accountId, deviceId)
        // Throwing HttpException sends a refused delete through ErrorFactory like the other calls,
        // and the stored row is kept.
        if (!response.isSuccessful) throw retrofit2.HttpException(response)
        storageManager.deleteData(DeviceDbModel.createEmptyModel(accountId, deviceId))
        Unit
    }

    /**
     * The stored devices of the account whose login is given; empty when no such account is kept.
     */
    suspend fun getLocally(login: String): List<DeviceDomainModel> = withContext(Dispatchers.IO) {
        // Uses the first kept account whose login matches.
        val accountId = accountManager.getAllAccountsWithoutCredentials()
            .firstOrNull { it.login == login }
            ?.accountId
        if (accountId.isNullOrEmpty()) emptyList() else getLocallyByAccountId(accountId)
    }

    /**
     * The blank template selects the table and the map narrows rows to one account. This function
     * does not switch dispatcher itself.
     */
    fun getLocallyByAccountId(accountId: String): List<DeviceDomainModel> =
        storageManager.getCollectionFiltered(
            DeviceDbModel.createEmptyModel(),
            mapOf("account_id" to accountId)
        ).filterIsInstance<DeviceDbModel>().map { it.toDomainModel() }

    private fun saveLocally(accountId: String, devices: List<DeviceDomainModel>) {
        // Deleting every row of the account first means a device that is gone from the server also
        // disappears here; an empty list leaves the account with no rows.
        storageManager.deleteData(DeviceDbModel.createEmptyModel(accountId))
        if (devices.isNotEmpty()) {
            storageManager.insertData(ArrayList(devices.map { it.toDbModel(accountId) }))
        }
    }

    private fun updateLocally(accountId: String, device: DeviceDomainModel) {
        // Delete then insert, because the table has no unique key that would let an insert replace
        // the old row.
        storageManager.deleteData(DeviceDbModel.createEmptyModel(accountId, device.id))
        storageManager.insertData(arrayListOf(device.toDbModel(accountId)))
    }

    private suspend fun <T> request(block: suspend () -> T): Result<T> = withContext(Dispatchers.IO) {
        try {
            // Any Exception from the block, whether from the network or from storage, becomes a
            // Failure; ExceptionHandler logs it and maps it.
            Result.Success(block())
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    private suspend fun <T> requestNullable(block: suspend () -> T?): Result<T> = withContext(Dispatchers.IO) {
        try {
            // Same as request, except that a null result counts as malformed data and becomes
            // Failure(IncorrectDataError).
            block()?.let { Result.Success(it) } ?: Result.Failure(Error.IncorrectDataError)
        } catch (e: Exception) {
            Result.Failure(ExceptionHandler.handle(e))
        }
    }

    private fun List<DeviceWebModel?>?.toDomainModels(): List<DeviceDomainModel> =
        orEmpty().mapNotNull { it?.toDomainModel() }

    private fun DeviceWebModel.toDomainModel(): DeviceDomainModel? {
        // Devices with a null or empty id are dropped. username falls back to sip.username and
        // then to "": for example, username null with sip username "101" gives "101". A missing
        // enabled value counts as true.
        val deviceId = id?.takeIf { it.isNotEmpty() } ?: return null
        return DeviceDomainModel(
            id = deviceId,
            name = name,
            username = username ?: sip?.username.orEmpty(),
            ownerId = ownerId,
            deviceType = deviceType,
            enabled = enabled ?: true
        )
    }

    private fun DeviceDomainModel.toDbModel(accountId: String) = DeviceDbModel(
        accountId = accountId,
        deviceId = id,
        name = name,
        username = username,
        ownerId = ownerId,
        deviceType = deviceType,
        enabled = enabled
    )

    private fun DeviceDbModel.toDomainModel() = DeviceDomainModel(
        id = deviceId,
        name = name,
        username = username.orEmpty(),
        ownerId = ownerId,
        deviceType = deviceType,
        enabled = enabled
    )
}
