/*
 * Connections live only in the base map and never reach the system service. Both place methods
 * post the call-manager call to the main looper and return true at once, so a failure shows up
 * only in the log. Audio routing is done directly on AudioManager, and the resulting route is kept
 * per callId in audioRoutes, written by setConnectionAudioRoute, read only while the connection
 * exists and dropped in endCall.
 */
package com.dortevik.android.asl.sip.telecom

import android.content.Context
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.audio.AudioRoute
import com.dortevik.android.asl.managers.interfaces.ICommonCallManager
import com.dortevik.android.asl.sip.models.CallAvailabilityInfo
import com.dortevik.android.asl.utils.ASLog
import java.util.concurrent.ConcurrentHashMap

/**
 * Before Android 8 there are no self-managed calls, so the connections stay inside the app: a
 * placed call goes straight to the call manager on the main thread (where the connection service
 * would have called it), the incoming UI is requested when the call starts ringing, and audio is
 * routed with AudioManager.
 */
class InAppTelecomCallManager(context: Context) : BaseTelecomCallManager(context) {

    /**
     * Connections built here never get PROPERTY_SELF_MANAGED.
     */
    override val isSelfManaged: Boolean = false

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Nothing here reports routes back, so this map is the only record of each call's last route.
     */
    private val audioRoutes: MutableMap<String, AudioRoute> = ConcurrentHashMap()

    private val audioManager: AudioManager
        get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Looked up on each use, at the moment the posted work runs.
     */
    private val callManager: ICommonCallManager
        get() = ServiceManager.getInstance().getManager("call") as ICommonCallManager

    /**
     * Constant, because no phone account has to be registered.
     */
    override val telecomAvailability: CallAvailabilityInfo = CallAvailabilityInfo.AVAILABLE

    @Suppress("DEPRECATION")
    override val isActiveGSMCall: Boolean
        get() {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return try {
                // Any non-idle state, ringing or off-hook, counts as an active call; a
                // SecurityException is treated as no call.
                telephonyManager != null && telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE
            } catch (e: SecurityException) {
                false
            }
        }

    override fun placeOutgoingCall(accountData: AccountData, number: String, isAnonymous: Boolean): Boolean {
        // The work runs later on the main thread, and its result is not checked here.
        mainHandler.post {
            try {
                callManager.getCallConnectionAndPerformOutgoingCall(number, isAnonymous)
            } catch (e: IllegalArgumentException) {
                ASLog.e("${LOG_TAG}placeOutgoingCall: no current account", e)
            }
        }
        // True only means the work was queued, not that a connection exists.
        return true
    }

    override fun placeIncomingCall(
        accountData: AccountData,
        remoteName: String?,
        number: String,
        inceptionNumber: String?,
        callId: String,
        distinctiveRingtoneUrl: String?
    ): Boolean {
        mainHandler.post {
            try {
                callManager.getCallConnectionAndConnectToIncomingCall(
                    remoteName, number, inceptionNumber ?: "", callId, distinctiveRingtoneUrl
                )
            } catch (e: IllegalArgumentException) {
                ASLog.e("${LOG_TAG}placeIncomingCall: no current account, callId = $callId", e)
            }
        }
        return true
    }

    /**
     * No system service asks for the incoming UI, so ringing asks for it directly.
     */
    override fun onRinging(connection: CallConnection) {
        // The base sets the ringing state first, so the connection is already ringing when the UI
        // is requested.
        super.onRinging(connection)
        connection.showIncomingCallUi()
    }

    @Suppress("DEPRECATION")
    override fun setConnectionAudioRoute(callId: String, audioRoute: AudioRoute) {
        // Unknown calls and INVALID are rejected before AudioManager is touched, so no route is
        // stored for them.
        if (!connections.containsKey(callId) || audioRoute == AudioRoute.INVALID) {
            ASLog.e("${LOG_TAG}setConnectionAudioRoute: cannot route callId = $callId to $audioRoute")
            return
        }
        val manager = audioManager
        // Communication mode is set on every request, whatever the route.
        manager.mode = AudioManager.MODE_IN_COMMUNICATION
        when (audioRoute) {
            AudioRoute.ROUTE_SPEAKER -> {
                // Bluetooth SCO is stopped before the speaker is turned on, so the two are not
                // both on.
                stopSco(manager)
                manager.isSpeakerphoneOn = true
            }
            AudioRoute.ROUTE_BLUETOOTH -> {
                manager.isSpeakerphoneOn = false
                // SCO is started first, then marked on.
                manager.startBluetoothSco()
                manager.isBluetoothScoOn = true
            }
            else -> {
                // Earpiece and wired requests turn both the speaker and SCO off.
                stopSco(manager)
                manager.isSpeakerphoneOn = false
            }
        }
        // The stored value is the resolved route, so a wired-or-earpiece request is recorded as
        // one of the two.
        audioRoutes[callId] = resolveRoute(audioRoute, manager)
    }

    override fun getConnectionAudioRoute(callId: String): AudioRoute? =
        if (connections.containsKey(callId)) audioRoutes[callId] else null

    override fun endCall(callId: String, reason: EndCallReason) {
        // The route entry is dropped before the base disconnects the connection.
        audioRoutes.remove(callId)
        super.endCall(callId, reason)
    }

    @Suppress("DEPRECATION")
    private fun stopSco(manager: AudioManager) {
        // Stopped only when on, so routes that never used Bluetooth leave SCO untouched.
        if (manager.isBluetoothScoOn) {
            manager.isBluetoothScoOn = false
            manager.stopBluetoothSco()
        }
    }

    /**
     * The wired-or-earpiece request lands on whichever of the two is present.
     */
    @Suppress("DEPRECATION")
    private fun resolveRoute(requested: AudioRoute, manager: AudioManager): AudioRoute =
        if (requested == AudioRoute.ROUTE_WIRED_OR_EARPIECE) {
            // For example, with a headset plugged in ROUTE_WIRED_OR_EARPIECE becomes
            // ROUTE_WIRED_HEADSET, otherwise ROUTE_EARPIECE.
            if (manager.isWiredHeadsetOn) AudioRoute.ROUTE_WIRED_HEADSET else AudioRoute.ROUTE_EARPIECE
        } else {
            requested
        }

    private companion object {
        const val LOG_TAG = "InAppTelecomCallManager: "
    }
}
