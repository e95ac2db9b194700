/*
 * Dispatches broadcasts by action. The button actions find a call id and ask the call manager to
 * pick up or end the call. The start, update and clear actions rebuild or hide notifications from
 * the calls, contacts and active call id that CallsData unpacks. connectedSince in the companion
 * is the only state kept between broadcasts. Updates prune it to the current calls and a full
 * clear empties it, so each call keeps one chronometer base while it lasts.
 */
package com.dortevik.mobile.ui.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.ICallManager
import com.dortevik.android.asl.models.Contact
import com.dortevik.android.asl.sip.CallNotificationController
import com.dortevik.android.asl.sip.isActual
import com.dortevik.android.asl.sip.isConnected
import com.dortevik.android.asl.sip.isDialing
import com.dortevik.android.asl.sip.isPendingConnected
import com.dortevik.android.asl.sip.isRinging
import com.dortevik.android.asl.sip.models.CallInfoContaiter
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.callmanager.HoldState
import com.dortevik.mobile.R
import com.dortevik.mobile.notifications.NotificationsController
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.utilities.tryToFormatPhoneNumber
import org.parceler.Parcels

/**
 * Shows, updates and removes the call notifications on the call notification controller's
 * requests, and handles the notification buttons (answer, decline, end). Registered at run time by
 * the application.
 */
class CallNotificationReceiver : BroadcastReceiver() {

    /**
     * Looked up from ServiceManager on every use rather than stored.
     */
    private val callManager: ICallManager
        get() = ServiceManager.getInstance().getManager("call") as ICallManager

    override fun onReceive(context: Context, intent: Intent) {
        ASLog.d("${LOG_TAG}onReceive: action = ${intent.action}")
        when (intent.action) {
            CallNotificationController.ACTION_CALL_NOTIFICATION_ACCEPT_INCOMING_BTN ->
                findRingingCallId(intent)?.let { callManager.pickUp(it) }
            CallNotificationController.ACTION_CALL_NOTIFICATION_DECLINE_INCOMING_BTN ->
                findRingingCallId(intent)?.let { callManager.endCall(it) }
            CallNotificationController.ACTION_CALL_NOTIFICATION_END_ACTIVE_BTN -> {
                val callId = intent.getStringExtra(CallNotificationController.EXTRA_CALL_ID)
                // With no call id extra, endCall is called without an id and the call manager
                // chooses the call.
                if (callId != null) callManager.endCall(callId) else callManager.endCall()
            }
            CallNotificationController.ACTION_CALL_NOTIFICATION_START_INCOMING ->
                showIncomingCallNotification(context, CallsData.from(intent))
            CallNotificationController.ACTION_CALL_NOTIFICATION_UPDATE ->
                updateCallNotification(context, CallsData.from(intent))
            CallNotificationController.ACTION_CALL_NOTIFICATION_CLEAR -> clearNotification(context, intent)
        }
    }

    /**
     * The extra wins. Otherwise it is the first ringing call of the current session, or null, in
     * which case the button does nothing.
     */
    private fun findRingingCallId(intent: Intent): String? =
        intent.getStringExtra(CallNotificationController.EXTRA_CALL_ID)
            ?: callManager.callSessionInfo.calls.firstOrNull { it.isRinging() }?.callId

    private fun showIncomingCallNotification(context: Context, data: CallsData) {
        // Only the first ringing call is shown. With no ringing call, nothing is posted.
        val ringingCall = data.calls.firstOrNull { it.isRinging() } ?: return
        val contact = data.contacts[ringingCall.callId]
        // A ringtone chosen for the contact replaces the channel's sound.
        val soundUri = (contact as? Contact.Personal)?.ringtoneUri?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }
        NotificationsController.showCallNotification(
            context,
            getDisplayName(context, ringingCall, contact),
            context.getString(R.string.IncomingCall),
            null,
            soundUri,
            0L,
            false,
            true,
            data.calls.size > 1,
            data.inceptionExtensions[ringingCall.callId]
        )
    }

    /**
     * The ongoing notification follows the active call (the first set-up call when the active one
     * still rings) and goes away with the last call. Ringing calls have their own notification.
     */
    private fun updateCallNotification(context: Context, data: CallsData) {
        // Drops chronometer bases of calls that left the list, so ended calls do not pile up in
        // the map.
        val currentCallIds = data.calls.map { it.callId }.toSet()
        connectedSince.keys.retainAll(currentCallIds)

        // Actual calls that no longer ring are the candidates for the ongoing notification.
        val shownCalls = data.calls.filter { it.isActual() && !it.isRinging() }
        if (shownCalls.isEmpty()) {
            NotificationsController.hideCallNotification(context)
            // The incoming notification goes too only when no actual call is left, so a ringing
            // call keeps it.
            if (data.calls.none { it.isActual() }) {
                NotificationsController.hideIncomingCallNotification(context)
            }
            return
        }
        // Example: with A connected and B dialing and an active id of B, B is shown. If the active
        // id is missing or still rings, A is shown.
        val call = shownCalls.firstOrNull { it.callId == data.activeCallId } ?: shownCalls.first()
        val isConnected = call.isConnected()
        // Hold is reported only for a connected call.
        val isOnHold = isConnected && call.callInfo.holdState == HoldState.HOLD
        val state = when {
            isOnHold -> context.getString(R.string.CallOnHold)
            isConnected -> ""
            call.isPendingConnected() -> context.getString(R.string.CallConnecting)
            call.isDialing() -> context.getString(R.string.PlacingYourCall)
            else -> ""
        }
        // Only connected calls get a chronometer base; other calls pass 0.
        val base = if (isConnected) getChronometerBase(call) else 0L
        NotificationsController.showCallNotification(
            context,
            getDisplayName(context, call, data.contacts[call.callId]),
            state,
            null,
            null,
            base,
            isConnected && !isOnHold,
            false,
            data.calls.size > 1,
            data.inceptionExtensions[call.callId]
        )
    }

    private fun clearNotification(context: Context, intent: Intent) {
        // Without the incoming flag, both notifications are hidden and all chronometer bases are
        // forgotten. With the flag, only the notification it names is hidden.
        if (!intent.hasExtra(CallNotificationController.EXTRA_IS_INCOMING)) {
            NotificationsController.hideIncomingCallNotification(context)
            NotificationsController.hideCallNotification(context)
            connectedSince.clear()
            return
        }
        if (intent.getBooleanExtra(CallNotificationController.EXTRA_IS_INCOMING, false)) {
            NotificationsController.hideIncomingCallNotification(context)
        } else {
            NotificationsController.hideCallNotification(context)
        }
    }

    /**
     * The time the call connected on the elapsed-realtime clock: from its connection time when
     * known, otherwise from the first update that saw it connected.
     */
    private fun getChronometerBase(call: CallInfoContaiter): Long =
        connectedSince.getOrPut(call.callId) {
            // Converts the wall-clock connectionTime to the elapsed-realtime clock. A call
            // connected 30 000 ms ago at elapsedRealtime 500 000 gets a base of 470 000. A
            // connectionTime in the future clamps to now.
            val now = SystemClock.elapsedRealtime()
            if (call.connectionTime > 0) {
                now - (System.currentTimeMillis() - call.connectionTime).coerceAtLeast(0L)
            } else {
                now
            }
        }

    private fun getDisplayName(context: Context, call: CallInfoContaiter, contact: Contact?): String {
        // Order of choice: contact name, then Anonymous for hidden or anonymous numbers, then the
        // remote name, then the formatted number.
        val contactName = contact?.getContactName(context).orEmpty()
        val number = call.callInfo.remoteNumber.orEmpty()
        return when {
            contactName.isNotEmpty() -> contactName
            call.callInfo.isAnonymous || Contact.Anonymous.hasNumber(number) -> context.getString(R.string.Anonymous)
            !call.remoteName.isNullOrBlank() -> call.remoteName.orEmpty()
            else -> tryToFormatPhoneNumber(number)
        }
    }

    /**
     * The calls, the active call id and the contacts a controller request carries.
     */
    private class CallsData(
        val calls: List<CallInfoContaiter>,
        val activeCallId: String?,
        val contacts: Map<String, Contact>,
        val inceptionExtensions: Map<String, Contact.Extension>
    ) {
        companion object {
            @Suppress("DEPRECATION")
            fun from(intent: Intent): CallsData {
                // The class loader is set before any extra is read, so the parcelled call objects
                // can be rebuilt.
                intent.setExtrasClassLoader(CallInfoContaiter::class.java.classLoader)
                // A missing list gives no calls, and entries that unwrap to null are skipped.
                val calls = intent.getParcelableArrayListExtra<Parcelable>(CallNotificationController.EXTRA_CALLS_INFO)
                    .orEmpty()
                    .mapNotNull { Parcels.unwrap<CallInfoContaiter>(it) }
                return CallsData(
                    calls = calls,
                    activeCallId = intent.getStringExtra(CallNotificationController.EXTRA_ACTIVE_CALL),
                    contacts = readContacts(intent.getBundleExtra(CallNotificationController.EXTRA_CONTACTS)),
                    inceptionExtensions = readContacts(intent.getBundleExtra(CallNotificationController.EXTRA_INCEPTION_EXT))
                        .mapNotNull { (callId, contact) -> (contact as? Contact.Extension)?.let { callId to it } }
                        .toMap()
                )
            }

            @Suppress("DEPRECATION")
            private fun readContacts(bundle: Bundle?): Map<String, Contact> {
                if (bundle == null) {
                    return emptyMap()
                }
                // Each key is a call id. Keys without a Contact parcelable are dropped, and a null
                // bundle gives an empty map.
                bundle.classLoader = Contact::class.java.classLoader
                return bundle.keySet().mapNotNull { callId ->
                    bundle.getParcelable<Contact>(callId)?.let { callId to it }
                }.toMap()
            }
        }
    }

    private companion object {
        const val LOG_TAG = "CallNotificationReceiver: "

        /**
         * Chronometer bases by callId, kept across broadcasts while the calls exist.
         */
        val connectedSince = mutableMapOf<String, Long>()
    }
}
