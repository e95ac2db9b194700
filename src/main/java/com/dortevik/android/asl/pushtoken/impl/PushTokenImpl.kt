/*
 * Implements PushTokenAPI by delegating Firebase token generation, server calls and the stored
 * "push_proxy_reg" flag to PushTokenCommon, and also writes the token into the device record kept
 * by the account preferences manager. Registration first cancels any scheduled proxy registration.
 * It then tries the server and the device update separately, and only the server result decides
 * the stored flag. Unregistration removes the token on the server and blanks it on the device,
 * resetting the flag only if both steps succeed. Managers are fetched from ServiceManager on every
 * access.
 */
package com.dortevik.android.asl.pushtoken.impl

import android.content.Context

import com.google.android.gms.common.ConnectionResult
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IAccountPreferencesManager
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager
import com.dortevik.android.asl.managers.push.DevicePushModelUpdaterFactory
import com.dortevik.android.asl.models.AccountModel
import com.dortevik.android.asl.models.PushTokenModel
import com.dortevik.android.asl.pushtoken.api.PushTokenAPI
import com.dortevik.android.asl.pushtoken.registration.PushRegistrationHelper
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.GoogleApiHelper

/**
 * Implementation class that contains logic for working with push token.
 */
class PushTokenImpl(private val context: Context) : PushTokenAPI {

    companion object {
        const val LOG_TAG = "PushTokenImpl:"
    }

    /**
     * Looked up on every access, and the cast throws if the "account_prefs" manager has another
     * type; the same holds for configurationManager below.
     */
    val accountPreferencesManager: IAccountPreferencesManager
        get() = ServiceManager.getInstance().getManager("account_prefs") as IAccountPreferencesManager

    val configurationManager: IConfigurationManager
        get() = ServiceManager.getInstance().getManager("configuration") as IConfigurationManager

    override suspend fun generateToken(): PushTokenModel {
        return PushTokenCommon.generatePushToken()
    }

    override fun isTokenRegistrationAvailable(): Boolean {
        // Registration is allowed only when Google Play services report SUCCESS; any other status
        // returns false and is logged.
        val available = GoogleApiHelper.checkGoogleApiStatus(context) == ConnectionResult.SUCCESS
        if (!available) {
            ASLog.e("$LOG_TAG Google push services unavailable. Decline registration process.")
        }
        return available
    }

    override fun registerPushToken(tokenModel: PushTokenModel, account: AccountModel) {
        // Cancelled first. processTokenRegistrationResult then leaves it cancelled on success or
        // schedules it again on failure.
        PushRegistrationHelper.cancelPushProxyRegistration(context)
        val isPushRegistered = tryToRegisterToken(tokenModel, account)
        processTokenRegistrationResult(isPushRegistered)
    }

    override fun unregisterPushToken(tokenModel: PushTokenModel, account: AccountModel) {
        // Set true only after the server removal succeeds; a later device failure turns it back to
        // false.
        var isPushUnregistered = false
        try {
            val accountId = account.accountId
            PushTokenCommon.unregisterPushTokenInOoma(tokenModel, accountId)
            isPushUnregistered = true
            ASLog.d("$LOG_TAG PushTokenCommon.unregisterPushTokenInOoma successfully executed. Token was removed.")
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG error at PushTokenCommon.unregisterPushTokenInOoma, " +
                    "error occurred. Failed to remove token.", e)
        }

        try {
            // Passing an empty string clears the push token in the stored device record.
            updatePushTokenInDevice("", account)
            ASLog.d("$LOG_TAG updatePushTokenInDevice(\"\") successfully executed. Token was removed.")
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG error at updatePushTokenInDevice(\"\"), " +
                    "error occurred during unregistering of token. Failed to remove token.", e)
            isPushUnregistered = false
        }

        // Example: the server removal succeeds but the device update throws, so this is false and
        // isTokenRegistered keeps reporting true.
        if (isPushUnregistered) {
            PushTokenCommon.resetPushTokenRegistered()
        }
    }

    override fun testTokenRegistration() {
        try {
            // verifyPushTokenInOoma already catches failures of the web call. This catch covers
            // errors raised before that call, such as while building the verification model.
            PushTokenCommon.verifyPushTokenInOoma()
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG error occurred during verifying the token of push notifications .", e)
        }
    }

    override fun isTokenRegistered(): Boolean {
        return PushTokenCommon.isPushTokenRegistered()
    }

    override fun resetTokenRegistrationStates() {
        PushTokenCommon.resetPushTokenRegistered()
    }

    private fun tryToRegisterToken(tokenModel: PushTokenModel, account: AccountModel): Boolean {
        // Returns true when the server registration succeeds. The device update runs either way,
        // and its failure does not clear that success.
        var isPushRegistered = false
        try {
            PushTokenCommon.registerPushTokenInOoma(tokenModel, account)
            isPushRegistered = true
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG error occurred on PushTokenCommon.registerPushTokenInOoma.", e)
        }

        try {
            val token = tokenModel.data.token
            ASLog.d("$LOG_TAG updating token in device")
            updatePushTokenInDevice(token, account)
            ASLog.d("$LOG_TAG token was updated in device")
        } catch (e: Exception) {
            ASLog.e("$LOG_TAG error occurred in updatePushTokenInDevice.", e)
        }
        // A device update failure is only logged and does not change this result.
        return isPushRegistered
    }

    /**
     * Finds the device by hardware id, reads it again by account id and device id, updates its
     * push model with the current configuration and the given token, then writes it back.
     */
    private fun updatePushTokenInDevice(pushToken: String, account: AccountModel) {
        account.apply {
            val kazooDevice = accountPreferencesManager.getKazooDeviceByHwId(account)
            if (kazooDevice != null) {
                val edKazooDevice = accountPreferencesManager
                    .getKazooDeviceByDeviceId(account.accountId, kazooDevice.id)
                if (edKazooDevice != null) {
                    DevicePushModelUpdaterFactory.updater
                        .updateDevicePushFullModel(
                            edKazooDevice, configurationManager.configuration, pushToken)
                }
                // Runs whenever the first lookup found a device, whatever the second lookup
                // returned.
                accountPreferencesManager.updateKazooDevice(edKazooDevice, account)
            } else {
                // No device matched the hardware id, so nothing is written and no exception is
                // thrown; callers therefore count this case as a successful device update.
                ASLog.e("$LOG_TAG updatePushTokenInDevice: account is null")
            }
        }

    }

    private fun processTokenRegistrationResult(isPushRegistered: Boolean) {
        // True stores the flag and cancels proxy registration; false stores false and starts proxy
        // registration again.
        PushTokenCommon.updatePushTokenRegistered(context, isPushRegistered)
    }

}
