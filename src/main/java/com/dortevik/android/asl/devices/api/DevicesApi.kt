/*
 * Retrofit service for the devices endpoints: it lists an account's devices or one owner's
 * devices, and reads, renames and deletes a single device. The methods that return a body type
 * throw when the response status is an error, which is how Retrofit suspend functions behave.
 * deleteDevice returns the raw Response instead, so its caller has to check the status itself.
 */
package com.dortevik.android.asl.devices.api

import com.dortevik.android.asl.base.api.ACCOUNT_ID
import com.dortevik.android.asl.base.api.DEVICE_ID
import com.dortevik.android.asl.base.api.FIELD_PAGINATE
import com.dortevik.android.asl.base.api.KAZOO_DEVICES
import com.dortevik.android.asl.base.api.OWNER_ID
import com.dortevik.android.asl.devices.api.models.DeviceResponse
import com.dortevik.android.asl.devices.api.models.DevicesResponse
import com.dortevik.android.asl.devices.api.models.RenameDeviceRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query

interface DevicesApi {

    companion object {
        private const val KAZOO_DEVICE = "$KAZOO_DEVICES/{$DEVICE_ID}"
        private const val KAZOO_USER_DEVICES = "accounts/{$ACCOUNT_ID}/users/{$OWNER_ID}/devices"
    }

    /**
     * Every device of the account in one page.
     */
    @GET(KAZOO_DEVICES)
    suspend fun getDevices(
        @Path(ACCOUNT_ID) accountId: String,
        @Query(FIELD_PAGINATE) paginate: Boolean = false
    ): DevicesResponse

    /**
     * Asks for the devices of one owner under that user's path instead of the account-wide list.
     */
    @GET(KAZOO_USER_DEVICES)
    suspend fun getUserDevices(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(OWNER_ID) ownerId: String
    ): DevicesResponse

    @GET(KAZOO_DEVICE)
    suspend fun getDevice(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(DEVICE_ID) deviceId: String
    ): DeviceResponse

    @PATCH(KAZOO_DEVICE)
    suspend fun updateDevice(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(DEVICE_ID) deviceId: String,
        @Body body: RenameDeviceRequest
    ): DeviceResponse

    /**
     * A status error does not throw here; DevicesRepository.deleteDevice checks isSuccessful and
     * throws HttpException itself.
     */
    @DELETE(KAZOO_DEVICE)
    suspend fun deleteDevice(
        @Path(ACCOUNT_ID) accountId: String,
        @Path(DEVICE_ID) deviceId: String
    ): Response<Unit>
}
