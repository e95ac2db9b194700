/*
 * Hands each call to the system Telecom service through one self-managed phone account.
 * telecomAvailability registers that account when it is missing, and each placed call registers it
 * again with the current account data, checks on Android 9 and later that Telecom permits the
 * call, then passes the number and values in extras. Telecom later asks CallConnectionService for
 * the connection, which ends up in the base map. Audio routes are set on the connection and read
 * back from the route Telecom last reported. SecurityException and IllegalArgumentException from
 * Telecom become false, and also UnsupportedOperationException for the availability check, which
 * reports NOT_AVAILABLE.
 */
package com.dortevik.android.asl.sip.telecom

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telecom.PhoneAccount
import android.telecom.PhoneAccountHandle
import android.telecom.TelecomManager
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.sip.models.CallAvailabilityInfo
import com.dortevik.android.asl.utils.ASLog

/**
 * Calls go through a self-managed phone account served by [CallConnectionService]: the app keeps
 * its own call UI while Telecom arbitrates audio focus, routes and concurrent cellular calls.
 */
@RequiresApi(Build.VERSION_CODES.O)
class SelfManagedTelecomCallManager(context: Context) : BaseTelecomCallManager(context) {

    /**
     * Every connection created here carries PROPERTY_SELF_MANAGED.
     */
    override val isSelfManaged: Boolean = true

    /**
     * Read on each use; every caller treats null as unavailable or not placed.
     */
    private val telecomManager: TelecomManager?
        get() = context.getSystemService(Context.TELECOM_SERVICE) as? TelecomManager

    /**
     * Built from the connection service component with the package name as id, so every
     * registration uses the same handle.
     */
    private val phoneAccountHandle: PhoneAccountHandle by lazy {
        PhoneAccountHandle(ComponentName(context, CallConnectionService::class.java), context.packageName)
    }

    override val telecomAvailability: CallAvailabilityInfo
        get() {
            val manager = telecomManager ?: return CallAvailabilityInfo.NOT_AVAILABLE
            return try {
                // Registered only when missing, and with no account data, so the label is the
                // application label.
                if (manager.getPhoneAccount(phoneAccountHandle) == null) {
                    registerPhoneAccount(manager, null)
                }
                // registerPhoneAccount returns nothing, so the account is read again and that
                // second read decides availability.
                if (manager.getPhoneAccount(phoneAccountHandle) != null) {
                    CallAvailabilityInfo.AVAILABLE
                } else {
                    CallAvailabilityInfo.NOT_AVAILABLE
                }
            } catch (e: SecurityException) {
                ASLog.e("${LOG_TAG}telecomAvailability: phone account is not permitted", e)
                CallAvailabilityInfo.NOT_AVAILABLE
            } catch (e: UnsupportedOperationException) {
                ASLog.e("${LOG_TAG}telecomAvailability: telecom is not supported", e)
                CallAvailabilityInfo.NOT_AVAILABLE
            }
        }

    /**
     * A managed call is one placed through the system dialer (cellular). Reading it needs
     * READ_PHONE_STATE; without it nothing can be known and no call is assumed.
     */
    override val isActiveGSMCall: Boolean
        get() {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                // Without READ_PHONE_STATE no other call is assumed, and the system is not
                // queried.
                return false
            }
            return try {
                // The telephony call state is consulted only when there is no TelecomManager.
                telecomManager?.isInManagedCall ?: isTelephonyCallActive()
            } catch (e: SecurityException) {
                ASLog.e("${LOG_TAG}isActiveGSMCall: no permission", e)
                false
            }
        }

    @Suppress("DEPRECATION")
    private fun isTelephonyCallActive(): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // Any non-idle state, ringing or off-hook, counts as an active call.
        return telephonyManager != null && telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE
    }

    override fun placeOutgoingCall(accountData: AccountData, number: String, isAnonymous: Boolean): Boolean {
        // No Telecom service means the call is refused.
        val manager = telecomManager ?: return false
        return try {
            // Registered again on every call, so the label and address follow the current account.
            registerPhoneAccount(manager, accountData)
            // Before Android 9 there is no pre-check, and a refusal arrives later through
            // onCreateOutgoingConnectionFailed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                !manager.isOutgoingCallPermitted(phoneAccountHandle)
            ) {
                ASLog.e("${LOG_TAG}placeOutgoingCall: outgoing call is not permitted now")
                return false
            }
            // Nested under EXTRA_OUTGOING_CALL_EXTRAS; the connection service reads the flag back
            // from the request extras.
            val callExtras = Bundle().apply {
                putBoolean(TelecomExtras.EXTRA_IS_ANONYMOUS, isAnonymous)
            }
            val extras = Bundle().apply {
                // Selects the self-managed account for the call.
                putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle)
                putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, callExtras)
            }
            manager.placeCall(Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null), extras)
            // True means Telecom accepted the request; the connection is created later by the
            // service.
            true
        } catch (e: SecurityException) {
            ASLog.e("${LOG_TAG}placeOutgoingCall: not permitted", e)
            false
        } catch (e: IllegalArgumentException) {
            ASLog.e("${LOG_TAG}placeOutgoingCall: phone account is not usable", e)
            false
        }
    }

    override fun placeIncomingCall(
        accountData: AccountData,
        remoteName: String?,
        number: String,
        inceptionNumber: String?,
        callId: String,
        distinctiveRingtoneUrl: String?
    ): Boolean {
        val manager = telecomManager ?: return false
        return try {
            // Registered again on every call, with the same effect as for outgoing calls.
            registerPhoneAccount(manager, accountData)
            // The incoming-call check exists only from Android 9, as for outgoing calls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                !manager.isIncomingCallPermitted(phoneAccountHandle)
            ) {
                ASLog.e("${LOG_TAG}placeIncomingCall: incoming call is not permitted now, callId = $callId")
                return false
            }
            // The connection service fails the request when the callId or number it reads back
            // from here is missing or empty.
            val callExtras = Bundle().apply {
                putString(TelecomExtras.EXTRA_REMOTE_NAME, remoteName)
                putString(TelecomExtras.EXTRA_NUMBER, number)
                putString(TelecomExtras.EXTRA_INCEPTION_NUMBER, inceptionNumber)
                putString(TelecomExtras.EXTRA_CALL_ID, callId)
                putString(TelecomExtras.EXTRA_RINGTONE_URL, distinctiveRingtoneUrl)
            }
            val extras = Bundle().apply {
                // The same tel: address as outgoing calls; the service falls back to it when the
                // number extra is missing.
                putParcelable(
                    TelecomManager.EXTRA_INCOMING_CALL_ADDRESS,
                    Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null)
                )
                putBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, callExtras)
            }
            // Telecom then calls onCreateIncomingConnection with these extras.
            manager.addNewIncomingCall(phoneAccountHandle, extras)
            true
        } catch (e: SecurityException) {
            ASLog.e("${LOG_TAG}placeIncomingCall: not permitted, callId = $callId", e)
            false
        } catch (e: IllegalArgumentException) {
            ASLog.e("${LOG_TAG}placeIncomingCall: phone account is not usable, callId = $callId", e)
            false
        }
    }

    override fun setConnectionAudioRoute(callId: String, audioRoute: AudioRoute) {
        val connection = connections[callId]
        // Unknown calls and INVALID are logged and ignored.
        if (connection == null || audioRoute == AudioRoute.INVALID) {
            ASLog.e("${LOG_TAG}setConnectionAudioRoute: cannot route callId = $callId to $audioRoute")
            return
        }
        ASLog.d("${LOG_TAG}setConnectionAudioRoute: callId = $callId, audioRoute = $audioRoute")
        // Telecom applies the route itself, and the result shows up later in the connection's
        // reported audio state.
        @Suppress("DEPRECATION")
        connection.setAudioRoute(audioRoute.value)
    }

    /**
     * Null until Telecom has reported a route, or when no connection exists for callId.
     */
    override fun getConnectionAudioRoute(callId: String): AudioRoute? = connections[callId]?.currentAudioRoute

    /**
     * Registering again with the same handle replaces the account, so the label follows the
     * current account. Without account data the application label is used.
     */
    private fun registerPhoneAccount(manager: TelecomManager, accountData: AccountData?) {
        // A blank display name falls back to the application label.
        val label: CharSequence = accountData?.displayName?.takeIf { it.isNotBlank() }
            ?: context.applicationInfo.loadLabel(context.packageManager)
        val builder = PhoneAccount.builder(phoneAccountHandle, label)
            .setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED)
            .addSupportedUriScheme(PhoneAccount.SCHEME_TEL)
            .addSupportedUriScheme(PhoneAccount.SCHEME_SIP)
        // For example, a blank sipLogin with login "1001" gives sip:1001; when both are blank or
        // null, no address is set.
        val address = accountData?.sipLogin?.takeIf { it.isNotBlank() } ?: accountData?.login
        if (!address.isNullOrBlank()) {
            builder.setAddress(Uri.fromParts(PhoneAccount.SCHEME_SIP, address, null))
        }
        // Registering with the same handle replaces the existing account.
        manager.registerPhoneAccount(builder.build())
    }

    private companion object {
        const val LOG_TAG = "SelfManagedTelecomCallManager: "
    }
}
